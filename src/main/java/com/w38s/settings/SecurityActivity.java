/*
 * Edits an account's security options: the OTP channel, login notifications and order password
 * verification. The screen needs a serialized Account in the "account" intent extra and preselects
 * three radio groups from its verification data. Saving turns the checked buttons back into form
 * values and posts them to the "update-security" endpoint behind a blocking dialog. On success it
 * returns to AccountActivity, clearing the activities above it; on failure it shows the server or
 * parse error.
 */
package com.w38s.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.gjmpulsa.lite.R;
import com.w38s.AccountActivity;
import com.w38s.helper.MessageHelper;
import com.w38s.data.Account;
import com.w38s.data.SessionManager;
import com.w38s.network.ApiClient;
import com.w38s.spinner.LoadingDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityActivity extends AppCompatActivity {

    Context context;
    RadioGroup otpRadioGroup;
    RadioGroup loginNotifyRadioGroup;
    RadioGroup orderVerifyRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra there is nothing to prefill, so the screen exits before inflating its
        // layout, and the return skips all view setup.
        if (getIntent().getSerializableExtra("account") == null) {
            onBackPressed();
            return;
        }

        setContentView(R.layout.settings_security_activity);
        context = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        Account account = (Account) getIntent().getSerializableExtra("account");

        otpRadioGroup = findViewById(R.id.otpGroup);
        // Assumes getVerification() is non-null on any account passed in.
        String otpMethod = account.getVerification().getOtp();
        // Null or empty means no OTP; "sms" picks SMS; any other non-empty value selects the email
        // button.
        if (otpMethod == null || otpMethod.isEmpty()) {
            otpRadioGroup.check(R.id.otpNone);
        } else {
            if (otpMethod.equals("sms")) {
                otpRadioGroup.check(R.id.otpSms);
            } else {
                otpRadioGroup.check(R.id.otpEmail);
            }
        }

        loginNotifyRadioGroup = findViewById(R.id.loginNotifyGroup);
        if (!account.getVerification().isLoginNotify()) {
            loginNotifyRadioGroup.check(R.id.loginNotifyNo);
        } else {
            loginNotifyRadioGroup.check(R.id.loginNotifyYes);
        }

        orderVerifyRadioGroup = findViewById(R.id.orderVerifyGroup);
        String orderVerifyPassword = account.getVerification().getOrderVerifyPassword();

        // Only whether a password is set matters: any non-empty value checks "yes", and the value
        // itself is never shown or sent.
        if (orderVerifyPassword == null || orderVerifyPassword.isEmpty()) {
            orderVerifyRadioGroup.check(R.id.orderVerifyNo);
        } else {
            orderVerifyRadioGroup.check(R.id.orderVerifyYes);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(getString(R.string.save));
        item.setIcon(R.drawable.ic_check_white_24dp);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save is the only item in the menu, so every selection saves.
        saveSecurity();

        return true;
    }

    private void saveSecurity() {
        SessionManager session = SessionManager.getInstance(context);

        final LoadingDialog.Builder builder = new LoadingDialog.Builder(context);
        builder.setLabel(getString(R.string.loading));
        builder.setCancelable(false);
        final LoadingDialog dialog = builder.build();
        // The dialog appears before the form is read; it is dismissed only in the request
        // callbacks.
        dialog.show();

        Map<String, String> body = session.getRequestParams();

        // Stays "none" when otpNone is checked or when no OTP button is checked at all.
        String otp = "none";
        if (otpRadioGroup.getCheckedRadioButtonId() == R.id.otpSms) {
            otp = "sms";
        } else if (otpRadioGroup.getCheckedRadioButtonId() == R.id.otpEmail) {
            otp = "email";
        }

        body.put("otp", otp);
        // The server fields use different encodings: login_notify takes "1"/"0", and
        // password_verify takes "yes"/"no".
        body.put("login_notify", (loginNotifyRadioGroup.getCheckedRadioButtonId() == R.id.loginNotifyYes) ? "1" : "0");
        body.put("password_verify", (orderVerifyRadioGroup.getCheckedRadioButtonId() == R.id.orderVerifyYes) ? "yes" : "no");

        ApiClient apiClient = new ApiClient(this);
        apiClient.request(session.getApiUrl("update-security"), body, new ApiClient.ResponseCallback() {
            @Override
            public void onFailure(String message) {
                dialog.dismiss();
                if (message != null) {
                    MessageHelper.show(context, message, false);
                }
            }

            @Override
            public void onSuccess(String response) {
                dialog.dismiss();

                try {
                    JSONObject j = new JSONObject(response);

                    // A missing or non-boolean "success" throws JSONException and is handled by
                    // the catch below.
                    if (j.getBoolean("success")) {
                        Toast.makeText(context, getString(R.string.change_saved), Toast.LENGTH_SHORT).show();

                        Intent i =  new Intent(context, AccountActivity.class);
                        // CLEAR_TOP removes the activities above an existing AccountActivity in
                        // the task; finish then closes this screen in case it is not among them.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    } else {
                        MessageHelper.show(context, j.getString("message"), false);
                    }
                } catch (JSONException e) {
                    MessageHelper.show(context, e.getMessage(), false);
                }
            }
        });
    }
}
