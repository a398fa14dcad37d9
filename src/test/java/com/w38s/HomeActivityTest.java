/*
 * Tests the home screen reached through the real startup path. home logs in, runs StartupActivity
 * until it starts the next screen, sets up Picasso's content provider, and builds HomeActivity
 * from that intent. It keeps the activity in the home field used by the other helpers. The tests
 * cover the page blocks from the API, the header, the balance title and the notification badge,
 * navigation from the drawer, bottom bar and toolbar, and exiting with a double back press. Main
 * looper time is advanced by hand, because the drawer animations and the back press window depend
 * on it.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.app.gjmpulsa.lite.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.PicassoProvider;
import com.synnapps.carouselview.CarouselView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import siteapi.SiteApiServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends SiteTest {
    HomeActivity home;

    HomeActivity home() throws Exception {
        login();
        StartupActivity s = Robolectric.buildActivity(StartupActivity.class).setup().get();
        await(() -> shadowOf(s).peekNextStartedActivity() != null);
        Robolectric.setupContentProvider(PicassoProvider.class);
        return home = Robolectric.buildActivity(HomeActivity.class, started(s)).setup().get();
    }

    /**
     * Asserts that the next started activity is screen and returns its intent so extras can be
     * checked.
     */
    Intent opens(Class<?> screen) {
        Intent next = started(home);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    Menu drawerMenu() {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        idle(100);
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
    }

    void assertDrawerClosed() {
        // Waits a second after a drawer item is chosen, draws the window once and idles again,
        // then expects the drawer closed.
        idle(1000);
        home.getWindow().getDecorView().draw(new Canvas());
        idle(100);
        assertFalse(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    TextView badge() {
        ViewGroup bar = (ViewGroup) ((ViewGroup) home.findViewById(R.id.navigation_top)).getChildAt(0);
        // The badge is the count view inside the third bottom bar item; null means no badge is
        // shown.
        return ((ViewGroup) bar.getChildAt(2)).findViewById(R.id.count);
    }

    @Test
    public void pageBlocksAndCategoryTap() throws Exception {
        home();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup pages = home.findViewById(R.id.pages);
        // The API is expected to give two blocks: a carousel first and a category grid second.
        assertEquals(2, pages.getChildCount());
        ViewGroup carousel = pages.getChildAt(0).findViewById(R.id.carouselView);
        assertTrue(carousel instanceof CarouselView);
        ((ViewGroup) ((ViewGroup) carousel.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        assertEquals(session().getPageUrl("promo"), opens(WebViewActivity.class).getStringExtra("url"));
        RecyclerView grid = pages.getChildAt(1).findViewById(R.id.recyclerView);
        assertEquals(4, grid.getAdapter().getItemCount());
        // The grid item at adapter position 2 should open OrderActivity with key pln.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("pln", opens(OrderActivity.class).getStringExtra("key"));
    }

    @Test
    public void getAnswerFillsHeaderBalanceBadgeAndContact() throws Exception {
        home();
        TextView name = home.findViewById(R.id.navHeaderName);
        await(() -> name.getText().toString().equals("Budi Santoso"));
        Menu bottom = ((BottomNavigationView) home.findViewById(R.id.navigation_top)).getMenu();
        // The balance item's title should equal balance_str from a direct get request for the
        // account.
        assertEquals(api("get", "requests[0]", "account").getJSONObject("account").getJSONObject("results")
                .getString("balance_str"), bottom.findItem(R.id.navt_saldo).getTitle().toString());
        // The unread count from the server is expected to show as 7.
        assertEquals("7", badge().getText().toString());

        drawerMenu().performIdentifierAction(R.id.navd_contact_us, 0);
        assertEquals(session().getPageUrl("hubungi-kami"), opens(WebViewActivity.class).getStringExtra("url"));
        assertDrawerClosed();

        // After everything is marked as read, a freshly built home should show no badge.
        api("notifications-mark-as-read");
        home();
        await(() -> ((TextView) home.findViewById(R.id.navHeaderName)).length() > 0);
        assertNull(badge());

        Field notes = SiteApiServer.class.getDeclaredField("notes");
        notes.setAccessible(true);
        Constructor<?> note = Class.forName("siteapi.SiteApiServer$Note").getDeclaredConstructor();
        note.setAccessible(true);
        // Adds 100 blank notes to the server's private list through the nested Note constructor; a
        // count above 99 is expected to show as 99+.
        for (int i = 0; i < 100; i++) {
            ((List<Object>) notes.get(server)).add(note.newInstance());
        }
        home();
        await(() -> badge() != null);
        assertEquals("99+", badge().getText().toString());
    }

    @Test
    public void drawerBottomBarAndToolbarOpenScreens() throws Exception {
        home();
        drawerMenu().performIdentifierAction(R.id.navd_balance, 0);
        opens(BalanceActivity.class);
        assertDrawerClosed();
        drawerMenu().performIdentifierAction(R.id.navd_faq, 0);
        opens(FaqActivity.class);
        ((BottomNavigationView) home.findViewById(R.id.navigation_top)).getMenu()
                .performIdentifierAction(R.id.navt_saldo, 0);
        opens(BalanceActivity.class);
        Menu actions = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        actions.performIdentifierAction(actions.getItem(0).getItemId(), 0);
        opens(AccountActivity.class);
    }

    @Test
    public void twoBackPressesWithinTwoSecondsExit() throws Exception {
        home();
        // The first press shows click2exit and stays. After 2.1 s the window has passed, so the
        // next press counts as a first press again. Only the press right after it starts
        // ExitActivity, which finishes at once.
        home.onBackPressed();
        assertEquals(home.getString(R.string.click2exit), ShadowToast.getTextOfLatestToast());
        assertNull(started(home));
        idle(2100);
        home.onBackPressed();
        assertNull(started(home));
        home.onBackPressed();
        Intent next = opens(ExitActivity.class);
        assertTrue(Robolectric.buildActivity(ExitActivity.class, next).setup().get().isFinishing());
    }
}
