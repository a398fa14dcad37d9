/*
 * Decides the first screen. An empty stored token sends the user to login; otherwise a blocking
 * loading dialog stays up while one "get" API call fetches both the categories and the page
 * layout. On success both arrays are stored in the session and home replaces this screen. A server
 * error message, malformed JSON or a network failure is shown through MessageHelper, and the
 * screen stays open.
 */
package com.w38s;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.app.gjmpulsa.lite.R;
import com.w38s.data.SessionManager;
import com.w38s.helper.MessageHelper;
import com.w38s.network.ApiClient;
import com.w38s.spinner.LoadingDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: without a session it opens login; with one it loads the categories and the page
 * layout that home is built from, then opens home.
 */
public class StartupActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SessionManager session = SessionManager.getInstance(this);
        // An empty token, which is also what restoreSession reads when nothing was ever stored,
        // means there is no session; finish plus return keeps this launcher off the back stack and
        // skips the network call.
        if (session.getToken().isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        LoadingDialog.Builder builder = new LoadingDialog.Builder(this);
        builder.setLabel(getString(R.string.loading));
        // Not cancelable, so the user can't dismiss it and move on before the data home needs has
        // been saved.
        builder.setCancelable(false);
        final LoadingDialog dialog = builder.build();
        dialog.show();

        // getRequestParams returns a new map, so the two indexed request names added here change
        // no other request; the response carries each under its own key, as read below.
        Map<String, String> params = session.getRequestParams();
        params.put("requests[0]", "categories");
        params.put("requests[1]", "page_layout");
        new ApiClient(this).request(session.getApiUrl("get"), params, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                dialog.dismiss();
                try {
                    JSONObject jo = new JSONObject(response);
                    // Both saves happen before HomeActivity starts; a missing "categories",
                    // "page_layout" or "results" key throws JSONException, which is caught below,
                    // and home is not opened.
                    if (jo.getBoolean("success")) {
                        session.saveCategories(jo.getJSONObject("categories").getJSONArray("results"));
                        session.savePageLayout(jo.getJSONObject("page_layout").getJSONArray("results"));
                        startActivity(new Intent(StartupActivity.this, HomeActivity.class));
                        finish();
                    } else {
                        MessageHelper.show(StartupActivity.this, jo.getString("message"), true);
                    }
                } catch (JSONException e) {
                    MessageHelper.show(StartupActivity.this, e.getMessage(), true);
                }
            }

            @Override
            public void onFailure(String message) {
                dialog.dismiss();
                MessageHelper.show(StartupActivity.this, message, true);
            }
        });
    }
}
