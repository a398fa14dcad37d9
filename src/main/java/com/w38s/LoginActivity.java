/*
 * Signs in with username and password, optionally adds GPS coordinates, and handles a second step
 * with a one-time code. submitLogin validates the fields, then calls login directly or through
 * loginWithLocation, which waits up to five seconds for one GPS fix. login posts to the "login"
 * API: an empty "otp" result saves the token and moves to StartupActivity, otherwise showOtpDialog
 * opens a bottom sheet. A five-digit entry there goes into pendingOtp and is resubmitted through
 * the login button in place of the password. A non-null passCodeView marks the sheet as open, and
 * while it is open, failures show as wrong-code errors.
 */
package com.w38s;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.gjmpulsa.lite.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.w38s.data.SessionManager;
import com.w38s.spinner.LoadingDialog;
import com.w38s.helper.MessageHelper;
import com.w38s.network.ApiClient;

import in.arjsna.passcodeview.PassCodeView;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private TextInputEditText usernameInput, passwordInput;
    private TextInputLayout usernameLayout, passwordLayout;
    /**
     * Code typed in the sheet; submitLogin reads it once, clears it, and sends it as the password.
     */
    private String pendingOtp;
    private SessionManager sessionManager;
    private Context context;

    /**
     * Recreated by each showOtpDialog call; login dismisses it after a successful sign-in.
     */
    BottomSheetDialog otpDialog;
    /**
     * Built lazily by whichever of loginWithLocation or login runs first, then reused; a non-null
     * value is also required before the sheet will resubmit a code.
     */
    LoadingDialog loadingDialog;
    /**
     * Null whenever the code sheet is closed; the close button sets it back to null.
     */
    PassCodeView passCodeView;
    /**
     * Non-null only while a GPS fix is awaited; whichever of the fix or the five-second timeout
     * clears it first performs the login, and the other then does nothing.
     */
    LocationListener locationListener;

    private void showMessage(String message) {
        MessageHelper.show(context, message, false);
    }

    @SuppressLint("MissingPermission")
    private void loginWithLocation(final String username, final String password) {
        if (loadingDialog == null) {
            LoadingDialog.Builder builder = new LoadingDialog.Builder(context);
            builder.setLabel(getString(R.string.processing));
            builder.setCancelable(false);
            loadingDialog = builder.build();
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without the location permission on Android M and later, login goes without coordinates.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Unregisters itself so only the first fix triggers a login.
                    locationManager.removeUpdates(this);
                    LoginActivity.this.locationListener = null;
                    login(username, password, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {}

                @Override
                public void onProviderEnabled(String provider) {}

                @Override
                public void onProviderDisabled(String provider) {}
            };

            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, locationListener);

            // Without a fix after 5 seconds, log in without coordinates
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (locationListener != null) {
                        locationManager.removeUpdates(locationListener);
                        locationListener = null;
                        login(username, password, "", "");
                    }
                }
            }, 5000);
        } else {
            login(username, password, "", "");
        }
    }

    /**
     * Removes auth_username and auth_token from the session parameters before adding the
     * credentials and coordinates. The password argument is either the typed password or a code
     * from the sheet. The loading dialog is dismissed on both success and failure.
     */
    private void login(String username, String password, String latitude, String longitude) {
        if (loadingDialog == null) {
            LoadingDialog.Builder builder = new LoadingDialog.Builder(context);
            builder.setLabel(getString(R.string.processing));
            builder.setCancelable(false);
            loadingDialog = builder.build();
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        Map<String, String> mapRequestParams = sessionManager.getRequestParams();
        mapRequestParams.remove("auth_username");
        mapRequestParams.remove("auth_token");
        mapRequestParams.put("username", username);
        mapRequestParams.put("password", password);
        mapRequestParams.put("latitude", latitude);
        mapRequestParams.put("longitude", longitude);

        new ApiClient(this).request(sessionManager.getApiUrl("login"), mapRequestParams, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();

                try {
                    JSONObject root = new JSONObject(response);
                    if (root.getBoolean("success")) {
                        // The username is saved on any successful response, even when a code step
                        // still follows.
                        sessionManager.saveUsername(username);
                        JSONObject resultsObject = root.getJSONObject("results");
                        String otp = resultsObject.getString("otp");
                        String otpValue = null;
                        if (resultsObject.has("otp_value")) {
                            otpValue = resultsObject.getString("otp_value");
                        }

                        // An empty "otp" means no second step: the token is saved, the auth
                        // username is set to "", any open sheet is dismissed, and StartupActivity
                        // replaces this screen.
                        if (otp.isEmpty()) {
                            String token = resultsObject.getString("token");
                            sessionManager.saveToken(token);
                            sessionManager.saveAuthUsername("");
                            if (otpDialog != null && otpDialog.isShowing()) {
                                otpDialog.dismiss();
                            }

                            startActivity(new Intent(context, StartupActivity.class));
                            finish();
                        } else {
                            // A non-empty "otp" opens the sheet the first time, with "otp_value"
                            // if the server sent one; with the sheet already open, the same answer
                            // means the entered code was rejected.
                            if (passCodeView == null) {
                                showOtpDialog(otp, otpValue);
                            } else {
                                Toast.makeText(context, getString(R.string.wrong_otp_code), Toast.LENGTH_SHORT).show();
                                passCodeView.setError(true);
                            }
                        }
                    } else {
                        String message = root.getString("message");
                        // A failure message containing "OTP" opens the sheet with the generic
                        // message; with the sheet open, every failure shows the wrong-code toast
                        // and error state instead of the server's message.
                        if (message.contains("OTP")) {
                            if (passCodeView == null) {
                                showOtpDialog(null, null);
                            } else {
                                Toast.makeText(context, getString(R.string.wrong_otp_code), Toast.LENGTH_SHORT).show();
                                passCodeView.setError(true);
                            }
                        } else if (passCodeView == null) {
                            showMessage(message);
                        } else {
                            Toast.makeText(context, getString(R.string.wrong_otp_code), Toast.LENGTH_SHORT).show();
                            passCodeView.setError(true);
                        }
                    }
                } catch (JSONException e) {
                    // A response that is not the expected JSON shows the parser's message.
                    showMessage(e.getMessage());
                }
            }

            @Override
            public void onFailure(String message) {
                loadingDialog.dismiss();
                showMessage(message);
            }
        });
    }

    /**
     * Picks the sheet text: with no otp it uses otp_message_1; with otpValue present,
     * otp_message_2 with "{SOURCE}" replaced by otpValue; otherwise otp_message_3 with "{SOURCE}"
     * replaced by otp. Example: otp "X" and otpValue null give otp_message_3 with "{SOURCE}"
     * replaced by "X".
     */
    private void showOtpDialog(String otp, String otpValue) {
        String message;
        if (otp == null) {
            message = getString(R.string.otp_message_1);
        } else {
            if (otpValue != null) {
                message = getString(R.string.otp_message_2).replace("{SOURCE}", otpValue);
            } else {
                message = getString(R.string.otp_message_3).replace("{SOURCE}", otp);
            }
        }

        otpDialog = new BottomSheetDialog(context);
        // Not cancelable, so only the close view dismisses the sheet.
        otpDialog.setCancelable(false);
        View sheet = View.inflate(context, R.layout.otp_dialog, null);
        TextView messageView = sheet.findViewById(R.id.message);
        messageView.setText(message);

        passCodeView = sheet.findViewById(R.id.pass_code_view);
        passCodeView.setOnTextChangeListener(new PassCodeView.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // A complete 5-digit code resubmits the login with the code in place of the password
                if (text.length() == 5) {
                    // A code completed while a request is in flight is ignored. Clicking the login
                    // button routes through submitLogin, which uses pendingOtp in place of the
                    // password.
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        pendingOtp = text;
                        findViewById(R.id.button).performClick();
                    }
                }
            }
        });

        View closeView = sheet.findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing passCodeView makes the next code response open a fresh sheet instead of
                // reporting a wrong code.
                passCodeView.reset();
                passCodeView = null;
                otpDialog.dismiss();
            }
        });

        otpDialog.setContentView(sheet);
        otpDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = ((BottomSheetDialog) dialog);
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    // Sets the peek height to the sheet's measured height so all its content shows
                    // when it opens.
                    BottomSheetBehavior.from(bottomSheet).setPeekHeight(sheet.getHeight());
                }
            }
        });
        otpDialog.show();
    }

    /**
     * Hides the keyboard, then checks the username is 4 to 16 characters and the password 5 to 32
     * characters. Example: "abc" fails the username check and "abcd" passes. The password is not
     * checked while a code is pending, since the code replaces it. Error messages stay until the
     * field's focus changes or a valid submit clears them.
     */
    private void submitLogin() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        Editable username = usernameInput.getText();
        Editable password = passwordInput.getText();
        boolean valid = true;

        if (username == null || username.length() < 4 || username.length() > 16) {
            valid = false;
            usernameLayout.setErrorEnabled(true);
            usernameLayout.setError(getString(R.string.error_username_length));
        }

        if (pendingOtp == null) {
            if (password == null || password.length() < 5 || password.length() > 32) {
                valid = false;
                passwordLayout.setErrorEnabled(true);
                passwordLayout.setError(getString(R.string.password_length_helper));
            }
        }

        if (valid) {
            usernameLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(false);

            String pass;
            if (pendingOtp != null) {
                pass = pendingOtp;
                pendingOtp = null;
            } else {
                // Reached only with no pending code, where the check above already rejected a null
                // password.
                pass = Objects.requireNonNull(password).toString();
            }

            // Without the location permission on Android M and later, login is called directly;
            // otherwise loginWithLocation also checks whether the GPS provider is enabled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                login(username.toString(), pass, "", "");
            } else {
                loginWithLocation(username.toString(), pass);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // An "animation" extra of "right" applies the slide-in transition.
        if (getIntent().getStringExtra("animation") != null
        && getIntent().getStringExtra("animation").equals("right")) {
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }

        getWindow().setNavigationBarColor(getResources().getColor(R.color.white));

        context = this;
        sessionManager = SessionManager.getInstance(this);

        usernameInput = findViewById(R.id.username);
        // The layout is found two parents up, as a TextInputEditText sits inside an inner frame of
        // its TextInputLayout.
        usernameLayout = (TextInputLayout) usernameInput.getParent().getParent();

        passwordInput = findViewById(R.id.password);
        passwordLayout = (TextInputLayout) passwordInput.getParent().getParent();

        // A saved username is prefilled and focus moves to the password field.
        if (!sessionManager.getSavedUsername().isEmpty()) {
            usernameInput.setText(sessionManager.getSavedUsername());
            passwordInput.requestFocus();
        }

        // Any focus change, gained or lost, clears that field's error state.
        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                usernameLayout.setErrorEnabled(false);
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                passwordLayout.setErrorEnabled(false);
            }
        });

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLogin();
            }
        });

        findViewById(R.id.pwdButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens PasswordActivity and finishes this screen.
                startActivity(new Intent(context, PasswordActivity.class));
                finish();
            }
        });

        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the "user/register" page through an ACTION_VIEW intent.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sessionManager.getPageUrl("user/register")));
                startActivity(browserIntent);
            }
        });

        // When both extras are present, login starts at once (with location when permitted),
        // bypassing the field checks in submitLogin.
        if (getIntent().getStringExtra("username") != null && getIntent().getStringExtra("password") != null) {
            String username = getIntent().getStringExtra("username");
            String password = getIntent().getStringExtra("password");

            // The fields are filled so that a manual retry, or a code resubmitted through
            // submitLogin, uses the same credentials.
            usernameInput.setText(username);
            passwordInput.setText(password);
            loginWithLocation(username, password);
        }
    }
}
