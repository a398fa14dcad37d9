/*
 * Runs end-to-end Robolectric tests of the account screen and its settings screens against the
 * site API server that SiteTest runs; login, api, session, started, context and await are
 * inherited from it. Each test logs in, drives screens through views and toolbar menu items, and
 * checks results both on screen and by calling the API directly, for example logging in with the
 * new password after a change. The static helpers wrap common steps: building a resumed activity,
 * reading view text or icon resources, waiting for toolbar items, and clicking a view to get the
 * intent it launched.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;

import com.app.gjmpulsa.lite.R;
import com.google.android.material.textfield.TextInputLayout;
import com.w38s.data.Account;
import com.w38s.settings.PasswordActivity;
import com.w38s.settings.PinTrxActivity;
import com.w38s.settings.SecurityActivity;

import in.arjsna.passcodeview.PassCodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest extends SiteTest {
    /**
     * setup runs the full lifecycle so the activity is resumed and visible; a null intent leaves
     * Robolectric to use its default.
     */
    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource id the ImageView's drawable was created from, so icons can be
     * compared with R.drawable constants.
     */
    static int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static MenuItemImpl item(Activity a, int i) {
        Toolbar t = a.findViewById(R.id.toolbar);
        // Waits because the toolbar menu may be filled after setup; i is the position in the menu,
        // not an item id.
        await(() -> t.getMenu().size() > i);
        return (MenuItemImpl) t.getMenu().getItem(i);
    }

    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Returns the intent that started reports after the click, so callers can inspect it or
        // open the next screen with it.
        return started(a);
    }

    static void toast(int id) {
        // Waits until the latest toast shows the given string, since the toast may follow an
        // asynchronous reply.
        await(() -> context().getString(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    static int checked(Activity a, int id) {
        return ((RadioGroup) a.findViewById(id)).getCheckedRadioButtonId();
    }

    static AccountActivity account() {
        AccountActivity a = open(AccountActivity.class, null);
        // The account screen counts as loaded once the full name from the server fills
        // namaLengkap.
        await(() -> text(a, R.id.namaLengkap).equals("Budi Santoso"));
        return a;
    }

    @Test
    public void accountShowsDetailsAndOpensSettings() throws Exception {
        login();
        // Sets the server's security settings first, so the security screen opened later should
        // show OTP by email, login notify off and order verify on.
        api("update-security", "otp", "email", "login_notify", "0", "password_verify", "yes");
        AccountActivity a = account();
        // The joined fields follow this order: username, email, gender, phone, address, account
        // status, account type, registration date.
        assertEquals("budi|budi@example.com|Laki-laki|081234567890|Jl. Merdeka No. 17, Bandung, Jawa Barat"
                + "|Terverifikasi|Reseller|2024-04-20 08:30:00", String.join("|", text(a, R.id.username),
                text(a, R.id.email), text(a, R.id.jenisKelamin), text(a, R.id.nomorHP), text(a, R.id.alamat),
                text(a, R.id.statusAkun), text(a, R.id.jenisAkun), text(a, R.id.tanggalMendaftar)));
        assertEquals(R.drawable.ic_verified, icon(a, R.id.statusAkunIkon));
        assertEquals(R.drawable.ic_male, icon(a, R.id.jenisKelaminIkon));
        assertEquals(R.drawable.ic_reseller, icon(a, R.id.icon6));
        // Opening the intent from the click checks that the status layout starts
        // VerificationsActivity and that the activity builds.
        open(VerificationsActivity.class, click(a, R.id.statusAkunLayout));
        // Menu position 0 is expected to open the profile editor and position 1 the settings
        // screen; each started intent is opened to prove it launches.
        item(a, 0).invoke();
        open(EditProfileActivity.class, started(a));
        item(a, 1).invoke();
        SettingsActivity s = open(SettingsActivity.class, started(a));
        assertEquals("Pengaturan", s.getSupportActionBar().getTitle().toString());
        assertEquals(PasswordActivity.class.getName(), click(s, R.id.changePassword).getComponent().getClassName());
        assertEquals(PinTrxActivity.class.getName(), click(s, R.id.pinTrx).getComponent().getClassName());
        SecurityActivity sec = open(SecurityActivity.class, click(s, R.id.security));
        assertEquals(R.id.otpEmail, checked(sec, R.id.otpGroup));
        assertEquals(R.id.loginNotifyNo, checked(sec, R.id.loginNotifyGroup));
        assertEquals(R.id.orderVerifyYes, checked(sec, R.id.orderVerifyGroup));
    }

    @Test
    public void logoutEndsSession() throws Exception {
        login();
        AccountActivity a = account();
        item(a, 2).invoke();
        // Logout is expected to clear the token to an empty string and start LoginActivity.
        assertEquals("", session().getToken());
        assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
    }

    /**
     * Fills the three password fields in order from p and presses the first toolbar item; p must
     * hold at least three values.
     */
    static PasswordActivity password(String... p) {
        PasswordActivity a = open(PasswordActivity.class, null);
        int[] ids = {R.id.password1, R.id.password2, R.id.password3};
        for (int i = 0; i < 3; i++) {
            ((TextView) a.findViewById(ids[i])).setText(p[i]);
        }
        item(a, 0).invoke();
        return a;
    }

    @Test
    public void passwordRulesAndChange() throws Exception {
        login();
        // Each row holds the field whose layout should show the error, the expected error string,
        // the new password and its confirmation; the current password is always rahasia1, so the
        // third row repeats it.
        Object[][] bad = {{R.id.password1, R.string.password_length_helper, "abc12", "abc12"},
                {R.id.password2, R.string.error_confirm_password, "baru1234", "baru4321"},
                {R.id.password1, R.string.error_password_same, "rahasia1", "rahasia1"}};
        for (Object[] b : bad) {
            PasswordActivity a = password((String) b[2], (String) b[3], "rahasia1");
            // The TextInputLayout sits two parents above the edit text.
            TextInputLayout l = (TextInputLayout) a.findViewById((Integer) b[0]).getParent().getParent();
            assertEquals(context().getString((Integer) b[1]), String.valueOf(l.getError()));
        }
        // The rejected inputs are expected to leave no dialog shown.
        assertNull(ShadowDialog.getLatestDialog());
        // Proves the old password works before the change, so the later login with baru1234 shows
        // the change took effect.
        assertTrue(api("login", "username", "budi", "password", "rahasia1").getBoolean("success"));
        password("baru1234", "baru1234", "rahasia1");
        toast(R.string.password_change_ok);
        assertTrue(api("login", "username", "budi", "password", "baru1234").getBoolean("success"));
    }

    @Test
    public void securitySaveDrivesNextLogin() throws Exception {
        login();
        // A blank Account with an empty verification object is passed under the account extra.
        Account account = new Account();
        account.setVerification(new Account.AccountVerification());
        SecurityActivity a = open(SecurityActivity.class, new Intent().putExtra("account", account));
        ((RadioGroup) a.findViewById(R.id.otpGroup)).check(R.id.otpSms);
        item(a, 0).invoke();
        toast(R.string.change_saved);
        // The saved OTP choice is checked through the next login answer, whose results.otp should
        // now be sms.
        assertEquals("sms", api("login", "username", "budi", "password", "rahasia1")
                .getJSONObject("results").getString("otp"));
    }

    @Test
    public void pinRulesAndSave() throws Exception {
        login();
        PinTrxActivity a = open(PinTrxActivity.class, null);
        PassCodeView v = a.findViewById(R.id.pass_code_view);
        // A three-digit PIN keeps the save item hidden, and invoking it anyway should give err_pin
        // and red digits; four digits make the item visible and saving should succeed.
        v.setText("123");
        assertFalse(item(a, 0).isVisible());
        item(a, 0).invoke();
        assertEquals(context().getString(R.string.err_pin), ShadowToast.getTextOfLatestToast());
        assertEquals(Color.parseColor("#D32F2F"), v.getCurrentTextColor());
        v.setText("1234");
        assertTrue(item(a, 0).isVisible());
        item(a, 0).invoke();
        toast(R.string.change_pin_success);
    }
}
