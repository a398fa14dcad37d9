/*
 * Tests the balance history screen against SiteTest's API server: loading the first page, paging
 * when scrolled to the end, recovering after a failed page, the empty state, and behaviour without
 * a valid session. A page failure is simulated by pointing the session's private site field at an
 * unreachable local port through reflection, then restoring the field. Checks go through await
 * because the API replies arrive asynchronously.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.app.gjmpulsa.lite.R;
import com.w38s.data.SessionManager;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import siteapi.SiteApiServer;

@RunWith(RobolectricTestRunner.class)
public class BalanceActivityTest extends SiteTest {
    static BalanceActivity open() {
        return Robolectric.buildActivity(BalanceActivity.class).setup().get();
    }

    static int shown(View v) {
        return v.getVisibility();
    }

    @Test
    public void pagesAppendAndButtonsOpenScreens() throws Exception {
        login();
        BalanceActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() > 0);
        // The first page is expected to hold 10 entries; later the list reaches 12, so the second
        // page adds 2.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, shown(list));
        assertEquals(View.GONE, shown(activity.findViewById(R.id.progressLayout)));
        // The balance is expected with dot thousands grouping, as "Rp 500.000".
        assertEquals("Rp 500.000", ((TextView) activity.findViewById(R.id.accountBalance)).getText().toString());

        Field site = SessionManager.class.getDeclaredField("site");
        site.setAccessible(true);
        Object address = site.get(activity.session);
        // Nothing listens on port 1 of localhost, so the next page request is expected to fail
        // with the no_connection message.
        site.set(activity.session, "http://localhost:1");
        NestedScrollView scroll = activity.findViewById(R.id.nestedScrollView);
        // Scrolling to the bottom of the content is what triggers loading the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        await(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.no_connection), message.getText().toString());
        site.set(activity.session, address);
        // After the address is restored, scrolls up and down again to retry the failed page; the
        // list should then reach 12.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        await(() -> list.getAdapter().getItemCount() == 12);

        activity.findViewById(R.id.addBalance).performClick();
        assertEquals(DepositActivity.class.getName(), started(activity).getComponent().getClassName());
        activity.findViewById(R.id.buttonRefresh).performClick();
        assertEquals(BalanceActivity.class.getName(), started(activity).getComponent().getClassName());
        // Refresh is expected to start a new BalanceActivity and finish the current one.
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void shortListAsksForEachPageOnce() throws Exception {
        login();
        BalanceActivity activity = withDoubleScrolls(BalanceActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(2, page(activity));
    }

    @Test
    public void emptyHistoryShowsInfo() throws Exception {
        login();
        // Clears the server's private history list by reflection so the screen receives no
        // entries.
        Field history = SiteApiServer.class.getDeclaredField("history");
        history.setAccessible(true);
        ((List<?>) history.get(server)).clear();
        BalanceActivity activity = open();
        await(() -> shown(activity.findViewById(R.id.layoutInfo)) == View.VISIBLE);
        assertEquals(View.GONE, shown(activity.findViewById(R.id.recyclerView)));
    }

    @Test
    public void missingOrBadSessionLeaves() {
        // Without a login, the screen should start LoginActivity and finish.
        BalanceActivity activity = open();
        assertEquals(LoginActivity.class.getName(), started(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());

        session().saveUsername("budi");
        // The server does not accept this token; the screen should show its invalid-session
        // message and the info layout, and finish once the dialog is dismissed.
        session().saveToken("x");
        BalanceActivity failed = open();
        await(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Sesi tidak valid, silakan login kembali", message.getText().toString());
        assertEquals(View.VISIBLE, shown(failed.findViewById(R.id.layoutInfo)));
        ShadowDialog.getLatestDialog().dismiss();
        await(failed::isFinishing);
    }
}
