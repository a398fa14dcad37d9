/*
 * Covers the launcher, login, OTP and forgot-password screens against the stub site. submit()
 * fills the form and presses its button, error() reads the username field's error, and
 * dialogText() reads the latest dialog's message or null. opens() checks which screen a started
 * intent targets. The OTP test turns on SMS OTP through the site and reads the code the server
 * issued.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.app.gjmpulsa.lite.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartupLoginTest extends SiteTest {
    private static void opens(Class<?> type, Intent next) {
        assertEquals(type.getName(), next.getComponent().getClassName());
    }

    /**
     * A null password suits forms without a password field, such as the forgot-password screen.
     */
    private static Activity submit(Activity a, String user, String password) {
        ((EditText) a.findViewById(R.id.username)).setText(user);
        if (password != null) {
            ((EditText) a.findViewById(R.id.password)).setText(password);
        }
        a.findViewById(R.id.button).performClick();
        return a;
    }

    private static CharSequence error(Activity a) {
        // The username EditText sits two levels inside its TextInputLayout, which holds the error
        // text.
        return ((TextInputLayout) a.findViewById(R.id.username).getParent().getParent()).getError();
    }

    /**
     * Returns null while no dialog, or no message view, exists yet, so it can be polled inside
     * await.
     */
    private static CharSequence dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null ? null : d.findViewById(android.R.id.message);
        return message == null ? null : message.getText();
    }

    @Test
    public void launcherOpensLoginOrLoadsHome() throws Exception {
        // Without a token the launcher goes to login. With one it loads the categories and a page
        // layout containing a "banner" key, then opens home.
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        opens(LoginActivity.class, started(activity));
        login();
        activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        await(() -> !session().getCategories().isEmpty());
        assertTrue(session().getPageLayout().contains("\"banner\""));
        opens(HomeActivity.class, started(activity));
    }

    @Test
    public void loginStoresTokenAndOpensLauncher() {
        // Valid credentials store a token, open the launcher and finish the login screen.
        Activity activity = submit(Robolectric.buildActivity(LoginActivity.class).setup().get(), "budi", "rahasia1");
        await(() -> !session().getToken().isEmpty());
        opens(StartupActivity.class, started(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void extrasLogInWithGpsOnButNoLocationPermission() {
        // GPS is enabled but location permission is never granted. The screen must register no
        // location listener and still log in by itself from the username and password extras.
        LocationManager gps = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent intent = new Intent(context(), LoginActivity.class).putExtra("username", "budi").putExtra("password", "rahasia1");
        Activity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());
        await(() -> !session().getToken().isEmpty());
        opens(StartupActivity.class, started(activity));
    }

    @Test
    public void loginRefusesShortUserAndWrongPassword() throws Exception {
        // "bud" has three characters and is refused on the screen with the length error, before
        // any request, so no dialog appears.
        Activity activity = submit(Robolectric.buildActivity(LoginActivity.class).setup().get(), "bud", "rahasia1");
        assertEquals(activity.getString(R.string.error_username_length), error(activity));
        assertNull(ShadowDialog.getLatestDialog());
        submit(activity, "budi", "salah123");
        // The refusal message is fetched from the site directly so the dialog can be compared with
        // it. No token is stored and no screen opens.
        String message = api("login", "username", "budi", "password", "salah123").getString("message");
        await(() -> message.equals(dialogText()));
        assertTrue(session().getToken().isEmpty());
        assertNull(started(activity));
    }

    @Test
    public void otpSheetRejectsWrongCodeThenLogsIn() throws Exception {
        login();
        // Turns on SMS OTP for the account and then clears the token, so the next login must pass
        // the OTP sheet.
        api("update-security", "otp", "sms", "login_notify", "1", "password_verify", "no");
        session().saveToken("");
        Activity activity = submit(Robolectric.buildActivity(LoginActivity.class).setup().get(), "budi", "rahasia1");
        await(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet names the masked phone number in place of {SOURCE}.
        assertEquals(activity.getString(R.string.otp_message_2).replace("{SOURCE}", "0812****7890"),
                ((TextView) sheet.findViewById(R.id.message)).getText().toString());
        EditText code = sheet.findViewById(R.id.pass_code_view);
        String right = server.lastOtpCode("budi");
        // Picks a five-digit code that differs from the issued one: 11111 if the issued code is
        // 00000, otherwise 00000. Entering the text starts the check without any button press.
        code.setText(right.equals("00000") ? "11111" : "00000");
        String wrong = activity.getString(R.string.wrong_otp_code);
        await(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code shows a toast and turns the text red, 0xFFD32F2F, and no token is stored
        // until the issued code is entered.
        assertEquals(0xFFD32F2F, code.getCurrentTextColor());
        assertTrue(session().getToken().isEmpty());
        code.setText(right);
        await(() -> !session().getToken().isEmpty());
        opens(StartupActivity.class, started(activity));
    }

    @Test
    public void forgotPasswordChecksUser() throws Exception {
        // A short user gives the length error with no request, and an unknown user gets the site's
        // message in a dialog and opens nothing.
        Activity activity = submit(Robolectric.buildActivity(PasswordActivity.class).setup().get(), "bud", null);
        assertEquals(activity.getString(R.string.error_usermail_length), error(activity));
        assertNull(ShadowDialog.getLatestDialog());
        submit(activity, "nobody", null);
        await(() -> "Pengguna tidak ditemukan".equals(dialogText()));
        assertNull(started(activity));
        submit(activity, "budi", null);
        // For a known user the site's message appears as a toast, and the screen returns to login
        // and finishes.
        String message = api("forgot-password", "user", "budi").getString("message");
        await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        opens(LoginActivity.class, started(activity));
        assertTrue(activity.isFinishing());
    }
}
