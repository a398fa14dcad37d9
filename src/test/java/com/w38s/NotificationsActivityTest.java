/*
 * Exercises the notifications screen against the stub site: paging, opening a notification,
 * marking all read and deleting. The helpers open the screen and wait for its first load, read the
 * unread count straight from the site, and check that a menu action made the screen finish and
 * relaunch itself. Every test logs in first, because SiteTest resets the server before each test.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.app.gjmpulsa.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest extends SiteTest {
    /**
     * Waits until the progress layout is gone, which marks the end of the first load, and only
     * then checks the row count. open(10) on the seeded site therefore means the first page holds
     * 10 rows.
     */
    static NotificationsActivity open(int rows) {
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        await(() -> activity.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        assertEquals(rows, list(activity).getAdapter().getItemCount());
        return activity;
    }

    static RecyclerView list(NotificationsActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /**
     * Asks the site, not the screen, so the check covers what the screen sent.
     */
    static int unread() throws Exception {
        return api("get", "requests[0]", "unread_notification_count")
                .getJSONObject("unread_notification_count").getInt("result");
    }

    /**
     * Works only for a row the layout manager has laid out. It compares the drawable's source
     * resource id, as recorded by Robolectric, with R.drawable ids.
     */
    static int iconRes(NotificationsActivity activity, int position) {
        View row = list(activity).getLayoutManager().findViewByPosition(position);
        return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The screen reloads by finishing and starting itself again, so the next started intent must
     * name NotificationsActivity.
     */
    static void restarted(NotificationsActivity activity) {
        await(activity::isFinishing);
        assertEquals(NotificationsActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void pagesAndReadDialog() throws Exception {
        login();
        NotificationsActivity activity = open(10);
        NestedScrollView scroll = activity.findViewById(R.id.nestedScrollView);
        // Scrolling to the bottom of the content asks for the next page. The count going from 10
        // to 12 shows the second page adds 2 rows.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        await(() -> list(activity).getAdapter().getItemCount() == 12);

        assertEquals(R.drawable.ic_notification_unread, iconRes(activity, 0));
        // Opening the first notification shows its dialog and marks it read. The seeded site has 7
        // unread, as the delete test below shows, so reading one leaves 6.
        list(activity).getLayoutManager().findViewByPosition(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Deposit Diterima", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Deposit via Transfer Bank BCA telah masuk ke saldo Anda.",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        await(() -> iconRes(activity, 0) == R.drawable.ic_notification_read);
        assertEquals(6, unread());

        // The dialog's button opens the balance history page in WebViewActivity and closes the
        // dialog.
        dialog.findViewById(R.id.button).performClick();
        Intent web = started(activity);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(session().getPageUrl("akun/riwayat-saldo"), web.getStringExtra("url"));
        assertFalse(dialog.isShowing());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void shortListAsksForEachPageOnce() throws Exception {
        login();
        // On a 2000dp-tall screen the list reaches 12 rows without the test scrolling. Each scroll
        // event is delivered twice, yet page must end at 2, so a repeated event must not ask for
        // the same page again.
        NotificationsActivity activity = withDoubleScrolls(NotificationsActivity.class);
        await(() -> list(activity).getAdapter().getItemCount() == 12);
        assertEquals(2, page(activity));
    }

    @Test
    public void deleteReadMarkAllReadDeleteAll() throws Exception {
        login();
        // Deleting the read notifications leaves 7 of the 10 rows, and the unread count stays 7.
        deleteChosen(open(10), R.id.already_read);
        assertEquals(7, unread());
        NotificationsActivity activity = open(7);

        // Marking all as read restarts the screen, keeps the 7 rows and brings the unread count to
        // 0.
        shadowOf(activity).clickMenuItem(R.id.mark_as_read);
        restarted(activity);
        assertEquals(0, unread());
        deleteChosen(open(7), R.id.all);
        // Once everything is deleted, the empty list shows the info layout instead.
        assertEquals(View.VISIBLE, open(0).findViewById(R.id.layoutInfo).getVisibility());
    }

    /**
     * Opens the delete dialog from the menu, checks the radio choice (R.id.already_read or
     * R.id.all), confirms, and expects the screen to restart.
     */
    static void deleteChosen(NotificationsActivity activity, int choice) {
        shadowOf(activity).clickMenuItem(R.id.delete_all);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.type)).check(choice);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        restarted(activity);
    }
}
