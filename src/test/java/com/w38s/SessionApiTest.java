/*
 * Checks how SessionManager builds request fields and URLs, and how ApiClient behaves against the
 * stub site. call() runs one ApiClient request and pumps the main looper until either callback
 * fires, checking that both callbacks run on the main thread. The site test covers a good answer,
 * an HTTP error and a refused connection.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Looper;

import com.app.gjmpulsa.lite.R;
import com.w38s.data.SessionManager;
import com.w38s.network.ApiClient;

import java.net.ServerSocket;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionApiTest extends SiteTest {
    @Test
    public void requestFieldsAndUrls() throws Exception {
        login();
        SessionManager s = session();
        Map<String, String> p = s.getRequestParams();
        // Removing a field from a second map leaves p intact, so each call hands out its own map.
        s.getRequestParams().remove("auth_username");
        assertEquals("budi", p.get("auth_username"));
        assertEquals(s.getToken(), p.get("auth_token"));
        String site = context().getString(R.string.site_url);
        // A path starting with a slash is joined to site_url, while an absolute URL is returned
        // unchanged.
        assertEquals(site + "/akun/notifikasi", s.resolveUrl("/akun/notifikasi"));
        String abs = "https://x.example/a?b=1";
        assertEquals(abs, s.resolveUrl(abs));
        String target = site + "/faq?a=1&b=2";
        // The autologin URL is the autologin endpoint plus a query. Its url parameter decodes back
        // to the target exactly, including its ? and &.
        Uri auto = Uri.parse(s.getAutoLoginUrl(target));
        assertTrue(auto.toString().startsWith(s.getApiUrl("autologin") + "?"));
        assertEquals(target, auto.getQueryParameter("url"));
    }

    /**
     * r[0] holds the response and r[1] the failure message, and the wait ends when either is set.
     */
    private static String[] call(String url, Map<String, String> params) {
        String[] r = new String[2];
        new ApiClient(context()).request(url, params, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                r[0] = response;
            }

            @Override
            public void onFailure(String message) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                r[1] = message;
            }
        });
        await(() -> r[0] != null || r[1] != null);
        return r;
    }

    @Test
    public void apiClientAgainstSite() throws Exception {
        login();
        SessionManager s = session();
        Map<String, String> p = s.getRequestParams();
        p.put("requests[0]", "balance");
        assertEquals(api("get", "requests[0]", "balance").toString(),
                new JSONObject(call(s.getApiUrl("get"), p)[0]).toString());
        // The unknown endpoint "nope" gives a 404, reported through the http_error string with 404
        // filled in.
        assertEquals(context().getString(R.string.http_error, 404), call(s.getApiUrl("nope"), p)[1]);
        // Binding to port 0 takes a free port, and closing the socket leaves nothing listening
        // there. A request to that port is refused and reported as no_connection.
        ServerSocket free = new ServerSocket(0);
        free.close();
        URL site = new URL(s.getApiUrl("get"));
        String closed = new URL(site.getProtocol(), site.getHost(), free.getLocalPort(), site.getFile()).toString();
        assertEquals(context().getString(R.string.no_connection), call(closed, p)[1]);
    }
}
