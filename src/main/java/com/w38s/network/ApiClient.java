/*
 * Each request runs post on a new background thread. post encodes the map as a UTF-8 form body,
 * sends it by POST and reads the whole reply as UTF-8 text. The outcome is handed to a main-looper
 * Handler, so every request ends in exactly one call to onSuccess or onFailure on the UI thread.
 * Any status other than 200 becomes an HttpError and is reported with its code through the
 * http_error string. Any other IOException, such as a timeout, a refused connection or a malformed
 * URL, is reported with no_connection.
 */
package com.w38s.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.app.gjmpulsa.lite.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts form fields to the site's API off the main thread and reports the answer body, or a
 * readable failure, back on the main thread.
 */
public class ApiClient {
    private final Context context;
    /**
     * Bound to the main looper so that callbacks may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ApiClient(Context context) {
        this.context = context;
    }

    public interface ResponseCallback {
        void onSuccess(String response);

        void onFailure(String message);
    }

    public void request(final String url, final Map<String, String> params, final ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error;
                try {
                    body = post(url, params);
                    // error stays null only when post returned normally, and that is how the
                    // posted runnable tells success from failure.
                    error = null;
                } catch (HttpError e) {
                    // HttpError is caught before IOException because it is a subclass; the reverse
                    // order would not compile.
                    error = context.getString(R.string.http_error, e.code);
                } catch (IOException e) {
                    error = context.getString(R.string.no_connection);
                }
                // Copied into finals because the inner runnable can only capture effectively final
                // locals, and body and error are assigned in several branches.
                final String result = body;
                final String message = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (message == null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(message);
                        }
                    }
                });
            }
        }).start();
    }

    private static String post(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (form.length() > 0) form.append('&');
            // Null values are sent as empty strings, for example {a=null, b="x y"} becomes
            // "a=&b=x+y". Pairs follow the map's iteration order.
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Allows 15 s to connect and 30 s per read; going over either throws a
            // SocketTimeoutException, which is an IOException and ends as no_connection.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Only exactly 200 counts as success, so other 2xx codes such as 201 are also reported
            // as failures.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new HttpError(code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            // Runs in finally, so the connection is also released on a bad status or a failed
            // read.
            connection.disconnect();
        }
    }

    /**
     * Carries the status code so that request can show it; extending IOException lets it leave
     * post through the same throws clause.
     */
    private static class HttpError extends IOException {
        final int code;

        HttpError(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }
}
