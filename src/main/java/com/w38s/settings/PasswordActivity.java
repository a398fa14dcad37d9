/*
 * Lets a signed-in user change their login password. When the toolbar save action is tapped,
 * savePassword checks the three fields locally and shows any errors on their input layouts. Only
 * when every check passes does it show a blocking loading dialog and post the new and current
 * passwords to the "change-password" endpoint, along with the session's request parameters. The
 * response callbacks close the dialog, then either confirm the change and leave the screen or show
 * the server's message. A separate link starts the app-level password recovery screen.
 */
package com.w38s.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.gjmpulsa.lite.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.w38s.helper.MessageHelper;
import com.w38s.data.SessionManager;
import com.w38s.network.ApiClient;
import com.w38s.spinner.LoadingDialog;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends AppCompatActivity {

    Context context;

    /**
     * Matched in onCreate to password1 (new), password2 (confirmation) and password3 (current);
     * savePassword reads all three on each save.
     */
    TextInputEditText newPasswordInput;
    TextInputEditText confirmPasswordInput;
    TextInputEditText currentPasswordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_password_activity);

        context = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Navigation clicks go straight to onBackPressed, so the up arrow never reaches
        // onOptionsItemSelected and cannot trigger a save.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        newPasswordInput = findViewById(R.id.password1);
        confirmPasswordInput = findViewById(R.id.password2);
        currentPasswordInput = findViewById(R.id.password3);

        findViewById(R.id.forgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is com.w38s.PasswordActivity, not this settings class; the
                // "change_password" referrer extra tells it where it was opened from.
                Intent i = new Intent(context, com.w38s.PasswordActivity.class);
                i.putExtra("referrer", "change_password");
                startActivity(i);
            }
        });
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
        // The menu holds only the save item, so every selection runs the save path.
        savePassword();

        return true;
    }

    private void savePassword() {
        String newPass = Objects.requireNonNull(newPasswordInput.getText()).toString();
        // The cast relies on the edit text sitting one container below its TextInputLayout; a
        // different layout nesting would throw ClassCastException here.
        TextInputLayout newPasswordLayout = (TextInputLayout)(newPasswordInput.getParent()).getParent();

        String confirmPass = Objects.requireNonNull(confirmPasswordInput.getText()).toString();
        TextInputLayout confirmPasswordLayout = (TextInputLayout)(confirmPasswordInput.getParent()).getParent();

        String currentPass = Objects.requireNonNull(currentPasswordInput.getText()).toString();
        TextInputLayout currentPasswordLayout = (TextInputLayout)(currentPasswordInput.getParent()).getParent();

        boolean err = false;
        // Clears errors left over from an earlier attempt, so only problems found in this pass are
        // shown.
        newPasswordLayout.setErrorEnabled(false);
        confirmPasswordLayout.setErrorEnabled(false);
        currentPasswordLayout.setErrorEnabled(false);

        // Confirmation is checked only when the new password is long enough; for example, new
        // "abc" with confirmation "xyz" shows just the length error.
        if (newPass.length() < 6) {
            newPasswordLayout.setError(getResources().getString(R.string.password_length_helper));
            newPasswordLayout.setErrorEnabled(true);
            err = true;
        } else if(!confirmPass.equals(newPass)) {
            confirmPasswordLayout.setError(getString(R.string.error_confirm_password));
            confirmPasswordLayout.setErrorEnabled(true);
            err = true;
        }

        if (currentPass.length() < 6) {
            currentPasswordLayout.setError(getString(R.string.password_length_helper));
            currentPasswordLayout.setErrorEnabled(true);
            err = true;
        }

        // This writes to the same layout as the length check, so with new and current both "abc"
        // the length message is replaced by the same-password message.
        if (currentPass.equals(newPass)){
            newPasswordLayout.setError(getString(R.string.error_password_same));
            newPasswordLayout.setErrorEnabled(true);
            err = true;
        }

        if(!err) {
            SessionManager session = SessionManager.getInstance(context);

            final LoadingDialog.Builder builder = new LoadingDialog.Builder(context);
            builder.setLabel(getString(R.string.loading));
            // A non-cancelable dialog keeps the user from editing or resubmitting while the
            // request is pending; both callbacks dismiss it.
            builder.setCancelable(false);
            final LoadingDialog dialog = builder.build();
            dialog.show();

            // The confirmation field is not sent; it has already been checked against the new
            // password above.
            Map<String, String> body = session.getRequestParams();
            body.put("new_password", newPass);
            body.put("current_password", currentPass);

            ApiClient apiClient = new ApiClient(this);
            apiClient.request(session.getApiUrl("change-password"), body, new ApiClient.ResponseCallback() {
                @Override
                public void onFailure(String message) {
                    dialog.dismiss();
                    // A null failure message only closes the dialog and shows nothing.
                    if (message != null) {
                        MessageHelper.show(context, message, false);
                    }

                }

                @Override
                public void onSuccess(String response) {
                    dialog.dismiss();

                    try {
                        JSONObject j = new JSONObject(response);

                        // getBoolean throws JSONException when "success" is missing or not a
                        // boolean, so that case lands in the catch below.
                        if (j.getBoolean("success")) {
                            Toast.makeText(context, getString(R.string.password_change_ok), Toast.LENGTH_SHORT).show();

                            // After a successful change the screen closes, returning to whatever
                            // opened it.
                            onBackPressed();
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
}
