/*
 * Checks how WebViewActivity routes URLs. Site pages load through the autologin URL, and other
 * hosts or hostless URLs go to an outside ACTION_VIEW intent. Known site paths open the matching
 * native screen, and other site paths stay in the web view. The error panel, HTTP auth answers and
 * downloads are checked by calling the screen's WebViewClient and download listener directly with
 * built requests.
 */
package com.w38s;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.app.gjmpulsa.lite.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest extends SiteTest {
    private static WebViewActivity open(String url) {
        Intent intent = new Intent(context(), WebViewActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static WebView web(WebViewActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    private static WebViewClient client(WebViewActivity activity) {
        return shadowOf(web(activity)).getWebViewClient();
    }

    private static WebResourceRequest request(String url) {
        return request(url, true);
    }

    /**
     * A GET request with a gesture, no redirect and null headers. mainFrame tells a page load
     * apart from a sub-resource such as an image.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /**
     * Expects the next started intent to be ACTION_VIEW on exactly this URL.
     */
    private static void assertView(WebViewActivity activity, String url) {
        Intent next = started(activity);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(url, next.getDataString());
    }

    @Test
    public void siteUrlLoadsThroughAutologinOnce() throws Exception {
        login();
        String target = session().getPageUrl("akun");
        String auto = session().getAutoLoginUrl(target);
        // A site page is wrapped in the autologin URL, and passing that autologin URL again loads
        // it as is instead of wrapping it a second time.
        assertEquals(auto, shadowOf(web(open(target))).getLastLoadedUrl());
        assertEquals(auto, shadowOf(web(open(auto))).getLastLoadedUrl());
    }

    @Test
    public void otherHostAndHostlessUrlGoOutside() {
        // A foreign host and a hostless mailto URL are both handed outside, and the screen
        // finishes.
        for (String url : new String[] {"https://example.com/x", "mailto:a@b.c"}) {
            WebViewActivity activity = open(url);
            assertView(activity, url);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void sitePathsRouteToTheirScreens() {
        // Each site path opens its screen and finishes the web screen, which is why every route
        // gets a fresh activity. The empty path leads to home.
        Object[][] routes = {{"user/login", LoginActivity.class}, {"faq", FaqActivity.class},
                {"akun/riwayat-saldo", BalanceActivity.class}, {"akun/notifikasi", NotificationsActivity.class},
                {"", HomeActivity.class}};
        for (Object[] route : routes) {
            WebViewActivity activity = open(session().getPageUrl("akun"));
            WebView view = web(activity);
            assertTrue(client(activity).shouldOverrideUrlLoading(view, request(session().getPageUrl((String) route[0]))));
            assertEquals(((Class<?>) route[1]).getName(), started(activity).getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
        WebViewActivity activity = open(session().getPageUrl("akun"));
        // The unrouted "promo" path returns false, so the web view loads it itself, nothing starts
        // and the screen stays open.
        assertFalse(client(activity).shouldOverrideUrlLoading(web(activity), request(session().getPageUrl("promo"))));
        assertNull(started(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void errorPanelAuthAndDownload() throws Exception {
        login();
        String url = session().getPageUrl("akun");
        WebViewActivity activity = open(url);
        WebView view = web(activity);
        View error = activity.findViewById(R.id.errorLayout);
        View scroll = activity.findViewById(R.id.nestedScrollView);
        WebResourceError failed = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_UNKNOWN; }
            public CharSequence getDescription() { return "net::ERR_FAILED"; }
        };
        // A failed sub-resource (not main frame) leaves the page shown.
        client(activity).onReceivedError(view, request(session().getPageUrl("logo.png"), false), failed);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, scroll.getVisibility());
        // A main-frame failure hides the page and shows the panel with the error description.
        // onPageFinished then hides the panel again.
        client(activity).onReceivedError(view, request(url), failed);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, scroll.getVisibility());
        assertEquals("net::ERR_FAILED", ((TextView) activity.findViewById(R.id.message)).getText().toString());
        client(activity).onPageFinished(view, url);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, scroll.getVisibility());

        // proceeded records what the auth handler was told; cancel leaves the password slot null.
        String[] proceeded = new String[2];
        HttpAuthHandler auth = new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                proceeded[0] = username;
                proceeded[1] = password;
            }

            @Override
            public void cancel() {
                proceeded[0] = "cancelled";
            }
        };
        // A request from another host is cancelled, while host localhost gets the stored username
        // and token.
        client(activity).onReceivedHttpAuthRequest(view, auth, "cdn.example.com", "site");
        assertArrayEquals(new String[] {"cancelled", null}, proceeded);
        client(activity).onReceivedHttpAuthRequest(view, auth, "localhost", "site");
        assertArrayEquals(new String[] {"budi", session().getToken()}, proceeded);

        String file = session().getPageUrl("files/invoice.pdf");
        // A download opens the file URL outside through ACTION_VIEW and keeps the screen open.
        shadowOf(view).getDownloadListener().onDownloadStart(file, "WebView", "", "application/pdf", 10);
        assertView(activity, file);
        assertFalse(activity.isFinishing());
    }
}
