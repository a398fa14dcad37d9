/*
 * Shows the signed-in user's profile: onCreate sets up the session and the API client, then
 * loadAccountData sends one batched "get" request. On success, the results under account_details
 * fill an Account object held in the account field. The same results set the toolbar and
 * collapsing title to the user's name and feed each setX method, which writes one TextView and,
 * for a few values, swaps an icon or adds a click handler. The edit and settings menu items only
 * act once account is non-null, so they do nothing until the request has succeeded, while logout
 * works at any time.
 */
package com.w38s;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.gjmpulsa.lite.R;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.w38s.c.LogoutHelper;
import com.w38s.helper.MessageHelper;
import com.w38s.data.Account;
import com.w38s.data.SessionManager;
import com.w38s.network.ApiClient;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends AppCompatActivity
{
    Context context;
    SessionManager session;
    ApiClient apiClient;
    /**
     * This stays null until a successful response has been parsed, and the menu handlers check it
     * before passing it on.
     */
    Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity);

        context = this;
        session = SessionManager.getInstance(this);
        apiClient = new ApiClient(this);

        // The views are filled asynchronously from the callback, so the layout shows its defaults
        // until the response arrives.
        loadAccountData();
    }

    private void loadAccountData()
    {
        // Starts from the session's base parameters and adds the names of the wanted data sets
        // under indexed keys.
        Map<String, String> requestParams = session.getRequestParams();

        int index = 0;

        // The keys come out as requests[0], requests[1] and requests[2], so all three sets are
        // fetched in one call.
        requestParams.put("requests[" + index +"]", "account_details");
        index++;
        requestParams.put("requests[" + index +"]", "account_menu");
        index++;
        requestParams.put("requests[" + index +"]", "unread_notification_count");

        apiClient.request(session.getApiUrl("get"), requestParams, new ApiClient.ResponseCallback()
        {
            @Override
            public void onFailure(String message)
            {
                // A null failure message shows nothing.
                if (message != null) {
                    MessageHelper.show(context, message, false);
                }
            }

            @Override
            public void onSuccess(String response)
            {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A false success flag shows the server's message field. Any missing key or
                    // wrong type during the parse raises a JSONException, which is caught below
                    // and shown as its message.
                    if (jsonObject.getBoolean("success"))
                    {
                        // Only the account_details entry is read here. Its results object holds
                        // the profile fields and a nested data object with the verification flags.
                        JSONObject jsonResults = jsonObject.getJSONObject("account_details").getJSONObject("results");
                        account = new Account();

                        account.setId(jsonResults.getInt("id"));
                        account.setUsername(jsonResults.getString("username"));
                        account.setFullName(jsonResults.getString("name"));
                        account.setEmail(jsonResults.getString("email"));
                        account.setGender(jsonResults.getString("gender"));
                        account.setPhone(jsonResults.getString("phone"));
                        account.setAddress(jsonResults.getString("address"));
                        account.setBalance(jsonResults.getInt("balance"));
                        account.setBalanceStr(jsonResults.getString("balance_str"));
                        account.setStatus(jsonResults.getString("status"));
                        account.setType(jsonResults.getString("type"));

                        JSONObject jsonData = jsonResults.getJSONObject("data");
                        Account.AccountVerification accountVerification = new Account.AccountVerification();

                        accountVerification.setPhoneVerified(jsonData.getBoolean("phone_verified"));
                        accountVerification.setEmailVerified(jsonData.getBoolean("email_verified"));
                        accountVerification.setKtpVerified(jsonData.getBoolean("ktp_verified"));
                        accountVerification.setOtp(jsonData.getString("otp"));
                        accountVerification.setLoginNotify(jsonData.getBoolean("login_notify"));
                        accountVerification.setOrderVerifyPassword(jsonData.getString("order_verify_password"));
                        account.setVerification(accountVerification);
                        account.setTotalTrx(jsonResults.getInt("total_trx"));
                        account.setRegDate(jsonResults.getString("reg_date"));

                        // The toolbar becomes the support action bar only at this point, after the
                        // data has arrived, with the account name as its title.
                        Toolbar toolbar = findViewById(R.id.toolbar);
                        toolbar.setTitle(jsonResults.getString("name"));
                        setSupportActionBar(toolbar);

                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        }

                        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
                        collapsingToolbarLayout.setTitle(jsonResults.getString("name"));

                        // Each call below reads its value again from the JSON rather than from
                        // account.
                        setFullName(jsonResults.getString("name"));
                        setUsername(jsonResults.getString("username"));
                        setEmail(jsonResults.getString("email"));
                        setGender(jsonResults.getString("gender"));
                        setAddress(jsonResults.getString("address"));
                        setPhone(jsonResults.getString("phone"));
                        setVerificationStatus(jsonResults.getString("status"));
                        setAccountType(jsonResults.getString("type"));
                        setRegistrationDate(jsonResults.getString("reg_date"));
                    }
                    else {
                        MessageHelper.show(context, jsonObject.getString("message"),true);
                    }
                }
                catch (JSONException e) {
                    MessageHelper.show(context, e.getMessage(), false);
                }
            }
        });
    }

    public void setRegistrationDate(String date) {
        TextView textView = findViewById(R.id.tanggalMendaftar);
        textView.setText(date);
    }

    public void setVerificationStatus(String status) {
        // Any status other than exactly "Terverifikasi" replaces the status icon with the close
        // icon, while a matching status keeps the layout's own icon.
        if (!status.equals("Terverifikasi")) {
            ImageView imageView = findViewById(R.id.statusAkunIkon);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_close_black_24dp));
        }

        TextView textView = findViewById(R.id.statusAkun);
        textView.setText(status);

        // Tapping the status row opens VerificationsActivity whatever the status is.
        findViewById(R.id.statusAkunLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, VerificationsActivity.class));
            }
        });
    }

    public void setPhone(String phone) {
        TextView textView = findViewById(R.id.nomorHP);
        textView.setText(phone);
    }

    public void setAddress(String address) {
        TextView textView = findViewById(R.id.alamat);
        textView.setText(address);
    }

    public void setGender(String gender) {
        // Only an exact "Perempuan" switches to the female icon; every other value keeps the
        // layout's default icon.
        if (gender.equals("Perempuan")) {
            ImageView imageView = findViewById(R.id.jenisKelaminIkon);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_female));
        }

        TextView textView = findViewById(R.id.jenisKelamin);
        textView.setText(gender);
    }

    public void setEmail(String email) {
        TextView textView = findViewById(R.id.email);
        textView.setText(email);
    }

    public void setFullName(String fullName) {
        TextView textView = findViewById(R.id.namaLengkap);
        textView.setText(fullName);
    }

    public void setUsername(String username) {
        TextView textView = findViewById(R.id.username);
        textView.setText(username);
    }

    public void setAccountType(String type)
    {
        // Only an exact "Reseller" type switches the icon, but for every type the row opens the
        // "akun/reseller" page through the session.
        if (type.equals("Reseller")) {
            ImageView imageView = findViewById(R.id.icon6);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_reseller));
        }

        TextView textView = findViewById(R.id.jenisAkun);
        textView.setText(type);

        findViewById(R.id.jenisAkunLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                session.openPage("akun/reseller");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The items are added in code without a menu resource. SHOW_AS_ACTION_IF_ROOM puts each
        // one in the toolbar when space allows and in the overflow otherwise.
        MenuItem menuEdit = menu.add(getString(R.string.edit_profile));
        menuEdit.setIcon(R.drawable.ic_edit_white_24dp);
        menuEdit.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menuEdit.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // Returning false while account is null leaves the tap unhandled, so nothing opens
                // before the profile has loaded.
                if (account != null)
                {
                    Intent intent = new Intent(context, EditProfileActivity.class);
                    // The loaded Account travels to the next screen as the "account" extra.
                    intent.putExtra("account", account);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });

        MenuItem menuSettings = menu.add(getString(R.string.settings));
        menuSettings.setIcon(R.drawable.ic_settings_white_24dp);
        menuSettings.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menuSettings.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (account != null)
                {
                    Intent intent = new Intent(context, SettingsActivity.class);
                    intent.putExtra("account", account);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });

        MenuItem menuExit = menu.add(getString(R.string.exit));
        menuExit.setIcon(R.drawable.ic_exit_to_app_white_24dp);
        menuExit.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menuExit.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Logout needs no loaded account, so it always handles the tap.
                LogoutHelper.logout(context);
                return true;
            }
        });

        return true;
    }
}
