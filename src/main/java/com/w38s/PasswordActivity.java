/*
 * Screen that asks the server to start a password reset for the entered user value. The button
 * checks the input length, shows a blocking loading dialog and posts the value to the
 * forgot-password endpoint. A successful response shows the server's message as a toast and may
 * leave the screen; a failure shows the message in a dialog and keeps the form. The optional
 * "referrer" extra decides where a success leads and also hides the footer.
 */
package com.w38s;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
    private Context context;
    private SessionManager sessionManager;
    private TextInputLayout usernameLayout;
    private TextInputEditText usernameInput;
    private String referrer;
    private void showMessage(String text) {
        MessageHelper.show(context, text, false);
    }
    private void requestPasswordReset() {
        // requireNonNull throws NullPointerException if the field has no Editable.
        final String user = Objects.requireNonNull(usernameInput.getText()).toString();
        // Values shorter than 4 characters show an inline error and send nothing; for example,
        // "abc" stops here.
        if (user.length() < 4) {
            usernameLayout.setError(getString(R.string.error_usermail_length));
            usernameLayout.setErrorEnabled(true);
            return;
        }
        LoadingDialog.Builder builder = new LoadingDialog.Builder(context);
        builder.setLabel(getString(R.string.loading));
        builder.setCancelable(false);
        final LoadingDialog dialog = builder.build();
        dialog.show();
        Map<String, String> params = sessionManager.getRequestParams();
        // The auth fields are removed, so the reset request is sent without the session's
        // credentials.
        params.remove("auth_username");
        params.remove("auth_token");
        params.put("user", user);
        new ApiClient(PasswordActivity.this)
                .request(sessionManager.getApiUrl("forgot-password"), params, new ApiClient.ResponseCallback() {
                    @Override
                    public void onFailure(String msg) {
                        dialog.dismiss();
                        showMessage(msg);
                    }
                    @Override
                    public void onSuccess(String response) {
                        dialog.dismiss();
                        try {
                            JSONObject jo = new JSONObject(response);
                            if (jo.getBoolean("success")) {
                                String message = jo.getString("message");
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                                // With no referrer the screen goes to login, and with
                                // "forgot_password" it returns to the previous screen; any other
                                // referrer only shows the toast and stays.
                                if (referrer == null) {
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.putExtra("animation", "right");
                                    startActivity(intent);
                                    finish();
                                } else if (referrer.equals("forgot_password")) {
                                    onBackPressed();
                                    finish();
                                }
                            } else {
                                // A false "success" shows the server's message and keeps the form
                                // open for another try.
                                showMessage(jo.getString("message"));
                            }
                        } catch (JSONException e) {
                            showMessage(e.getMessage());
                        }
                    }
                });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Slide-in transition played as the screen opens.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.white));
        context = this;
        sessionManager = SessionManager.getInstance(this);
        usernameInput = findViewById(R.id.username);
        usernameLayout = (TextInputLayout) usernameInput.getParent().getParent();
        referrer = getIntent().getStringExtra("referrer");
        // When the screen is opened with a referrer, the footer is hidden.
        if (referrer != null) {
            findViewById(R.id.footer).setVisibility(View.GONE);
        }
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPasswordReset();
            }
        });
        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registration opens the site's register page through an ACTION_VIEW intent.
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(sessionManager.getPageUrl("user/register")));
                startActivity(i);
            }
        });
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back opens LoginActivity with a "right" animation extra instead of returning
                // through the back stack.
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("animation", "right");
                startActivity(intent);
                finish();
            }
        });
    }
}
