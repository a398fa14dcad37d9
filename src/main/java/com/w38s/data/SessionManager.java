/*
 * Wraps one SharedPreferences file named "session". The login fields are mirrored in memory, while
 * categories, page layout, payments, validators and per-category vouchers are stored as JSON text
 * and parsed again on each read. Each getInstance call builds a new manager and reads the stored
 * session, so an existing instance's in-memory username, token and auth username do not see saves
 * made through another instance. It also derives every site url from the site_url string and opens
 * pages in WebViewActivity.
 */
package com.w38s.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;

import com.app.gjmpulsa.lite.R;
import com.w38s.WebViewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The stored session, the site's urls, the data home loads at start and the order screen's cache,
 * all kept in the app's preferences.
 */
public class SessionManager {
    private static final String PREFS = "session";
    private final Context context;
    private final String site;
    /**
     * Null until init runs; getInstance calls init before restoreSession, which reads through it.
     */
    private SharedPreferences prefs;
    private String username, token, authUsername;

    private SessionManager(Context context) {
        this.context = context;
        String url = context.getString(R.string.site_url);
        // One trailing slash is trimmed so that the url builders can add their own "/" without
        // doubling it.
        site = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static SessionManager getInstance(Context context) {
        // Not a singleton: each call makes a new object, and init has to come before
        // restoreSession because the latter reads prefs.
        SessionManager session = new SessionManager(context);
        session.init();
        session.restoreSession();
        return session;
    }

    /** Opens the stored preferences. */
    public void init() {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Reads the stored session into this manager. */
    public void restoreSession() {
        username = prefs.getString("username", "");
        token = prefs.getString("token", "");
        authUsername = prefs.getString("auth_username", "");
    }

    /** Drops the order cache, so that a new session on home loads fresh vouchers. */
    public void refreshSession() {
        clearCache();
    }

    public void saveUsername(String username) {
        this.username = username;
        // The field is set first so this instance sees the new value at once, while apply writes
        // it to disk in the background.
        prefs.edit().putString("username", username).apply();
    }

    public String getSavedUsername() {
        return username;
    }

    public void saveToken(String token) {
        this.token = token;
        prefs.edit().putString("token", token).apply();
    }

    public String getToken() {
        return token;
    }

    public void saveAuthUsername(String authUsername) {
        this.authUsername = authUsername;
        prefs.edit().putString("auth_username", authUsername).apply();
    }

    /** The account the session authenticates: the stored auth username, else the saved username. */
    public String getAuthUsername() {
        // Example: with auth_username empty and username "u1", requests and the autologin url use
        // "u1".
        return authUsername.isEmpty() ? username : authUsername;
    }

    public String getAuthPassword() {
        return token;
    }

    public String getUserId() {
        return username;
    }

    /** A fresh map holding the session fields that every request carries. */
    public Map<String, String> getRequestParams() {
        // A new map per call, so a caller such as StartupActivity can add its own keys without
        // affecting another request's params.
        Map<String, String> params = new HashMap<>();
        params.put("auth_username", getAuthUsername());
        params.put("auth_token", token);
        return params;
    }

    public String getApiUrl(String name) {
        return site + "/api/v2/" + name;
    }

    public String getPageUrl(String path) {
        return site + "/" + path;
    }

    /** A url with a scheme stays as it is; a relative one is taken from the site's root. */
    public String resolveUrl(String url) {
        // Only the "://" check decides; any url holding it is returned as given.
        if (url.contains("://")) {
            return url;
        }
        // With site S, "/a" becomes S + "/a", and "a" becomes S + "/" + "a" through getPageUrl;
        // both give S/a.
        return url.startsWith("/") ? site + url : getPageUrl(url);
    }

    public String getDomain() {
        return Uri.parse(site).getHost().toLowerCase().replaceFirst("www.", "");
    }

    public String getAutoLoginUrl(String target) {
        // Both auth fields and the target are URL-encoded, so characters such as & or = in them
        // can't break the query string; spaces become +.
        return getApiUrl("autologin") + "?auth_username=" + encode(getAuthUsername())
                + "&auth_token=" + encode(token) + "&url=" + encode(target);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this only wraps a checked exception that does not
            // occur in practice.
            throw new IllegalStateException(e);
        }
    }

    public void openUrl(String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        // A context that is not an Activity, such as the application, can start an activity only
        // with FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void openPage(String path) {
        openUrl(getPageUrl(path));
    }

    /**
     * Stored as raw JSON text; getCategories parses it into new CategoryItem objects on every
     * call.
     */
    public void saveCategories(JSONArray categories) {
        prefs.edit().putString("categories", categories.toString()).apply();
    }

    public ArrayList<CategoryItem> getCategories() {
        ArrayList<CategoryItem> items = new ArrayList<>();
        try {
            // A missing key parses as an empty array; a bad entry throws and stops the loop, so
            // the categories before it are still returned.
            JSONArray array = new JSONArray(prefs.getString("categories", "[]"));
            for (int i = 0; i < array.length(); i++) {
                items.add(new CategoryItem(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Linear search over a freshly parsed list; it returns null when no category has that id, so
     * callers must check for null.
     */
    public CategoryItem findCategory(String key) {
        for (CategoryItem item : getCategories()) {
            if (item.getId().equals(key)) {
                return item;
            }
        }
        return null;
    }

    public void savePageLayout(JSONArray layout) {
        prefs.edit().putString("page_layout", layout.toString()).apply();
    }

    /**
     * Returned as unparsed JSON text, or "[]" when nothing was saved.
     */
    public String getPageLayout() {
        return prefs.getString("page_layout", "[]");
    }

    public void savePayments(JSONArray payments) {
        prefs.edit().putString("payments", payments.toString()).apply();
    }

    public void cacheValidators(JSONArray validators) {
        prefs.edit().putString("validators", validators.toString()).apply();
    }

    public JSONArray getValidators() {
        try {
            // Corrupt text falls back to an empty array instead of throwing.
            return new JSONArray(prefs.getString("validators", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public void cacheVouchers(String categoryId, JSONArray vouchers) {
        // One key per category, "vouchers_" plus the category id, which clearCache finds by that
        // prefix.
        prefs.edit().putString("vouchers_" + categoryId, vouchers.toString()).apply();
    }

    public ArrayList<Voucher> loadCachedVouchers(String categoryId) {
        ArrayList<Voucher> vouchers = new ArrayList<>();
        try {
            // As with categories, a missing key yields an empty list, and a bad entry ends the
            // list at the vouchers parsed before it.
            JSONArray array = new JSONArray(prefs.getString("vouchers_" + categoryId, "[]"));
            for (int i = 0; i < array.length(); i++) {
                vouchers.add(new Voucher(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vouchers;
    }

    public void clearCache() {
        // Removes the validators and every vouchers_ key through one editor applied once;
        // categories, page layout, payments, the login fields and the sort choice are kept.
        SharedPreferences.Editor editor = prefs.edit().remove("validators");
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("vouchers_")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public boolean isSortByPrice() {
        // Defaults to true when it was never set.
        return prefs.getBoolean("sort_by_price", true);
    }

    public void setSortByPrice(boolean sortByPrice) {
        prefs.edit().putBoolean("sort_by_price", sortByPrice).apply();
    }

    /** Two columns, and one more for each further 160 dp of screen width. */
    public int getGridSpanCount() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width in dp divided by 160, but at least 2: a 360 dp phone gives 2, 600 dp gives 3, and
        // 800 dp gives 5.
        return Math.max(2, (int) (metrics.widthPixels / metrics.density / 160));
    }

    public GridLayoutManager createLayoutManager(int spanCount) {
        return new GridLayoutManager(context, spanCount);
    }
}
