package com.w38s;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.app.gjmpulsa.lite.R;
import com.w38s.data.SessionManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import siteapi.SiteApiServer;

/** Base of the tests that reach the site: the stub server on the app's port, fresh for each test. */
public abstract class SiteTest {
    static SiteApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = SiteApiServer.start(8765);
        }
    }

    @Before
    public void resetServer() {
        server.reset();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SessionManager session() {
        return SessionManager.getInstance(context());
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** Calls the site directly, with the stored session's fields, to set up or check its state. */
    protected static JSONObject api(String name, String... fields) throws Exception {
        StringBuilder form = new StringBuilder("auth_username=" + URLEncoder.encode(session().getAuthUsername(), "UTF-8")
                + "&auth_token=" + URLEncoder.encode(session().getToken(), "UTF-8"));
        for (int i = 0; i < fields.length; i += 2) {
            form.append('&').append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(session().getApiUrl(name)).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Logs the seeded user in at the site and stores the session as the app does. */
    protected static void login() throws Exception {
        JSONObject answer = api("login", "username", "budi", "password", "rahasia1");
        session().saveUsername("budi");
        session().saveToken(answer.getJSONObject("results").getString("token"));
    }

    /** Opens a paged list screen whose list reports each scroll twice before anything posted runs. */
    protected static <T extends Activity> T withDoubleScrolls(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).create();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean again;

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (again = !again) {
                    try {
                        Method dispatch = RecyclerView.class.getDeclaredMethod("dispatchOnScrolled", int.class, int.class);
                        dispatch.setAccessible(true);
                        dispatch.invoke(view, dx, dy);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        });
        return controller.start().resume().visible().get();
    }

    /** The page a paged list screen asked for last. */
    protected static int page(Activity activity) throws Exception {
        Field page = activity.getClass().getDeclaredField("page");
        page.setAccessible(true);
        return page.getInt(activity);
    }

    /** The activity that the given one started last, or null. */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
