/*
 * Lets the user set a transaction PIN of four to six characters with a passcode view. A
 * text-change listener shows the toolbar save item only once at least four characters are entered.
 * submitPin checks the length again, then sends the PIN to the "change-pin" endpoint behind a
 * blocking loading dialog. Screen entry and exit use a left/right slide animation pair.
 */
package com.w38s.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.gjmpulsa.lite.R;
import com.w38s.helper.MessageHelper;
import com.w38s.data.SessionManager;
import com.w38s.network.ApiClient;
import com.w38s.spinner.LoadingDialog;

import in.arjsna.passcodeview.PassCodeView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PinTrxActivity extends AppCompatActivity {

    Context context;
    PassCodeView passCodeView;
    /**
     * Created in onCreateOptionsMenu and hidden there; the passcode listener then toggles its
     * visibility as the user types.
     */
    MenuItem saveItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_pin_trx_activity);

        context = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Slide-in on entry; onBackPressed plays the matching right-hand pair on exit.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        passCodeView = findViewById(R.id.pass_code_view);

        passCodeView.setOnTextChangeListener(new PassCodeView.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // For example, 3 characters hide the save item and 4 show it.
                if (text.length() >= 4) {
                    saveItem.setVisible(true);
                } else {
                    saveItem.setVisible(false);
                }

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        saveItem = menu.add(getString(R.string.save));
        saveItem.setIcon(R.drawable.ic_check_white_24dp);
        saveItem.setVisible(false);
        saveItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu selection submits, since save is the only item added.
        submitPin();

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

    }

    private void submitPin() {
        String pin = passCodeView.getPassCodeText();

        // The upper bound is enforced here, not by the listener; a 7-character PIN reaches the
        // else branch and is flagged as an error.
        if (pin != null && pin.length() >= 4 && pin.length() <= 6) {
            SessionManager session = SessionManager.getInstance(context);

            final LoadingDialog.Builder builder = new LoadingDialog.Builder(context);
            builder.setLabel(getString(R.string.processing));
            // Non-cancelable, so the user waits for the request; both callbacks close it.
            builder.setCancelable(false);
            final LoadingDialog dialog = builder.build();
            dialog.show();

            Map<String, String> body = session.getRequestParams();
            // The PIN is added to the session's base request parameters under "pin_sms".
            body.put("pin_sms", pin);

            ApiClient apiClient = new ApiClient(this);
            apiClient.request(session.getApiUrl("change-pin"), body, new ApiClient.ResponseCallback() {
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

                        // A missing or non-boolean "success" throws and is reported through the
                        // catch below.
                        if (j.getBoolean("success")) {
                            Toast.makeText(context, getString(R.string.change_pin_success), Toast.LENGTH_SHORT).show();
                            // Goes through the overridden onBackPressed, so leaving after success
                            // also plays the exit animation.
                            onBackPressed();
                        } else {
                            MessageHelper.show(context, j.getString("message"), false);
                        }
                    } catch (JSONException e) {
                        MessageHelper.show(context, e.getMessage(), false);
                    }
                }
            });
        } else {
            Toast.makeText(context, getString(R.string.err_pin), Toast.LENGTH_SHORT).show();
            // Marks the passcode view as invalid alongside the toast so the user sees which input
            // was rejected.
            passCodeView.setError(true);
        }

    }
}
