/*
 * Shows the user's notifications from a remote API as a paged list, appending each page to the
 * adapter as the user scrolls down. onCreate wires the views and listeners, then requests page 1
 * through loadNotifications. The fields page, pageCount and loading are shared between the two
 * scroll listeners and the request callbacks: the listeners only start loadNextPage while loading
 * is false and page is below pageCount, and each callback clears loading. Tapping an item opens it
 * in a dialog and marks it read on the server. Pull-to-refresh, mark-all-as-read and delete each
 * restart the activity with its own intent to reload from page 1.
 */
package com.w38s;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.gjmpulsa.lite.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.w38s.adapter.NotificationAdapter;
import com.w38s.adapter.NotificationAdapter.OnItemClickListener;
import com.w38s.data.NotificationItem;
import com.w38s.data.SessionManager;
import com.w38s.spinner.LoadingDialog;
import com.w38s.network.ApiClient;
import com.w38s.helper.MessageHelper;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity extends AppCompatActivity {
    Context context;
    private NotificationAdapter adapter;
    private SessionManager sessionManager;
    private ApiClient apiClient;
    private NestedScrollView scrollView;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    /**
     * page is the 1-based page last requested. pageCount comes from the server's "pages" field and
     * starts at 0, so no further page is fetched until the first response sets it.
     * prefetchThreshold widens the visible-range check in the outer scroll listener.
     */
    private int page, pageCount, prefetchThreshold;
    /**
     * True while a page request is in flight. Both scroll listeners check it before calling
     * loadNextPage, and every branch of loadNotifications' callbacks sets it back to false.
     */
    private boolean loading;
    /**
     * Set only when the outer scroll view reaches its bottom, from the layout manager's current
     * visible range.
     */
    private int firstVisibleItem;
    private int lastVisibleItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notifications_activity);

        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        page = 1;
        pageCount = 0;
        // Starts true because loadNotifications runs at the end of onCreate, so scroll events
        // cannot queue a second page until that first response clears it.
        loading = true;
        prefetchThreshold = 1;
        firstVisibleItem = 0;
        lastVisibleItem = 0;

        context = this;

        sessionManager = SessionManager.getInstance(this);
        apiClient = new ApiClient(this);

        adapter = new NotificationAdapter();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        scrollView = findViewById(R.id.nestedScrollView);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                NotificationItem item = adapter.getItem(position);

                // Reads the icon from the tapped row's on-screen view; the row is laid out at this
                // point because the user just tapped it.
                ImageView imgView = layoutManager
                    .findViewByPosition(position)
                    .findViewById(R.id.icon);

                final View dialogView = View.inflate(context, R.layout.read_notification_dialog, null);

                ((ImageView) dialogView.findViewById(R.id.icon))
                    .setImageDrawable(imgView.getDrawable().getConstantState().newDrawable());
                ((TextView) dialogView.findViewById(R.id.title)).setText(item.getTitle());
                ((TextView) dialogView.findViewById(R.id.message)).setText(item.getMessage());

                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(view.getContext());
                builder.setView(dialogView);
                final Dialog dialog = builder.create();

                // The button listeners are attached in onShow using the DialogInterface passed in,
                // so both the close button and the action button dismiss the dialog that is
                // showing. The action button then opens the item's link through the session
                // manager.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface di) {
                        dialogView
                            .findViewById(R.id.close)
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    di.dismiss();
                                }
                            });


                        dialogView
                            .findViewById(R.id.button)
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    di.dismiss();
                                    sessionManager.openUrl(item.getLink());
                                }
                            });
                    }
                });

                dialog.show();

                // Only unread items are sent to the server. The dialog is already showing, and the
                // row's read state changes later in markAsRead's success callback.
                if (!item.isRead()) {
                    markAsRead(position, item.getId());
                }
            }
        });

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v,
                                       int scrollX,
                                       int scrollY,
                                       int oldScrollX,
                                       int oldScrollY) {
                // Matches only when the outer scroll view is at its exact bottom. For example,
                // with content 2400 px tall and a viewport of 1800 px, this matches at scrollY
                // 600.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // Needs no pull-to-refresh in progress, pages left and no fetch in flight. For
                    // example, page 2 of 5 passes, while page 5 of 5 stops here.
                    if (!refreshLayout.isRefreshing() && page < pageCount && !loading) {
                        // With a threshold of 1, a first visible position of 3 and a last of 9
                        // give 3 <= 10, so the next page loads.
                        if (firstVisibleItem <= lastVisibleItem + prefetchThreshold) {
                            loading = true;
                            loadNextPage();
                        }
                    }
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Covers lists no taller than the scroll view, where the outer view cannot scroll
                // and the bottom check above never fires. RecyclerView also calls onScrolled with
                // zero deltas after a layout pass, so a short page can pull in the next one from
                // here.
                if (page < pageCount && !loading) {
                    if (recyclerView.getHeight() <= scrollView.getHeight()) {
                        loading = true;
                        loadNextPage();
                    }
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting with the same intent rebuilds page, pageCount and the adapter from
                // scratch instead of resetting them here.
                finish();
                startActivity(getIntent());
            }
        });

        loadNotifications();
    }

    private void loadNextPage() {
        // The progress bar is made visible first, so the posted full scroll to the bottom brings
        // it into view. page is incremented inside the posted runnable just before the request,
        // and onFailure undoes that increment.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
                page++;
                loadNotifications();
            }
        });
    }

    private void loadNotifications() {
        // Starts from the session's base request parameters and adds status "2" and the page. page
        // is read at call time, so callers must change it before calling.
        Map<String, String> params = sessionManager.getRequestParams();
        params.put("requests[notifications][status]", "2");
        params.put("requests[notifications][page]", String.valueOf(page));

        apiClient.request(sessionManager.getApiUrl("get"), params, new ApiClient.ResponseCallback() {
            @Override
            public void onFailure(final String message) {
                // Both callbacks stop the pull-to-refresh spinner. The full-screen progress layout
                // is hidden only when page 1 was requested.
                if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);

                if (page == 1) {
                    findViewById(R.id.progressLayout).setVisibility(View.GONE);
                } else {
                    // Undoing the increment from loadNextPage means the next bottom-of-scroll
                    // event retries the same page. A failed first page stays at 1.
                    page--;
                }

                MessageHelper.show(context, message, false);
                // Cleared in every outcome, so scrolling can trigger another fetch after a
                // failure.
                loading = false;
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(final String responseBody) {
                if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);

                if (page == 1) {
                    findViewById(R.id.progressLayout).setVisibility(View.GONE);
                }

                try {
                    JSONObject jsonObject = new JSONObject(responseBody);

                    if (jsonObject.getBoolean("success")) {
                        // pageCount is overwritten by each successful response, so the scroll
                        // listeners always compare against the latest server total.
                        pageCount = jsonObject.getJSONObject("notifications").getInt("pages");

                        JSONArray jsonArray = jsonObject.getJSONObject("notifications")
                            .getJSONArray("results");

                        // Results are appended in response order. A missing or mistyped field
                        // throws JSONException, which ends the loop; items added before it stay in
                        // the list and the exception message is shown.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject listingObject = jsonArray.getJSONObject(i);
                            NotificationItem item = new NotificationItem();

                            item.setId(listingObject.getInt("id"));
                            item.setTitle(listingObject.getString("title"));
                            item.setMessage(listingObject.getString("message"));
                            item.setLink(listingObject.getString("link"));
                            item.setRead(listingObject.getBoolean("is_already_read"));
                            item.setFeedback(listingObject.getBoolean("is_feedback"));
                            item.setForAdmin(listingObject.getBoolean("is_for_admin"));
                            item.setDate(listingObject.getString("date"));

                            adapter.addItem(item);
                        }

                        // The empty-state layout appears only when page 1 has no results. An empty
                        // later page adds nothing and shows nothing.
                        if (page == 1 && jsonArray.length() == 0) {
                            findViewById(R.id.layoutInfo).setVisibility(View.VISIBLE);
                        }
                    } else {
                        MessageHelper.show(context, jsonObject.getString("message"), false);
                    }
                } catch (JSONException e) {
                    // The catch does not return, so loading is still cleared and the progress bar
                    // hidden below.
                    MessageHelper.show(context, e.getMessage(), false);
                }

                loading = false;
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * position is the adapter index captured at click time and reused in the callback to update
     * that row. id is the server id sent as the "id" parameter.
     */
    private void markAsRead(final int position, int id) {
        Map<String, String> params = sessionManager.getRequestParams();
        params.put("id", String.valueOf(id));

        apiClient.request(sessionManager.getApiUrl("notifications-mark-as-read"),
            params,
            new ApiClient.ResponseCallback() {
                @Override
                public void onFailure(final String message) {
                }

                @Override
                public void onSuccess(final String responseBody) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);

                        if (jsonObject.getBoolean("success")) {
                            NotificationItem item = adapter.getItem(position);
                            // The local read flag is set, and the row rebound through updateItem,
                            // only after the server reports success.
                            item.setRead(true);

                            adapter.updateItem(item, position);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * Posts to the same endpoint as markAsRead but without an id parameter. A non-cancelable
     * loading dialog covers the request, and both callbacks dismiss it before anything else.
     */
    private void markAllAsRead() {
        LoadingDialog.Builder loadingDialogBuilder = new LoadingDialog.Builder(context);
        loadingDialogBuilder.setLabel(getString(R.string.processing));
        loadingDialogBuilder.setCancelable(false);

        final LoadingDialog loadingDialog = loadingDialogBuilder.build();
        loadingDialog.show();

        Map<String, String> params = sessionManager.getRequestParams();

        apiClient.request(
            sessionManager.getApiUrl("notifications-mark-as-read"),
            params,
            new ApiClient.ResponseCallback() {
                @Override
                public void onFailure(final String message) {
                    loadingDialog.dismiss();
                    MessageHelper.show(context, message, false);
                }

                @Override
                public void onSuccess(final String responseBody) {
                    loadingDialog.dismiss();

                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);

                        if (jsonObject.getBoolean("success")) {
                            Toast.makeText(
                                context,
                                getString(R.string.all_notifications_mark_as_read),
                                Toast.LENGTH_SHORT
                            ).show();
                            // On success the activity restarts itself, so the list reloads from
                            // page 1 with the server's new read states.
                            startActivity(getIntent());
                            finish();
                        } else {
                            MessageHelper.show(context, jsonObject.getString("message"), false);
                        }
                    } catch (JSONException e) {
                        MessageHelper.show(context, e.getMessage(), false);
                    }
                }
            }
        );
    }

    /**
     * type is "all" or "already_read", chosen in showDeleteDialog and sent as the "type"
     * parameter. It uses the same blocking loading dialog and restart-on-success flow as
     * markAllAsRead.
     */
    private void deleteNotifications(String type) {
        LoadingDialog.Builder loadingDialogBuilder = new LoadingDialog.Builder(context);
        loadingDialogBuilder.setLabel(getString(R.string.processing));
        loadingDialogBuilder.setCancelable(false);

        final LoadingDialog loadingDialog = loadingDialogBuilder.build();
        loadingDialog.show();

        Map<String, String> params = sessionManager.getRequestParams();
        params.put("type", type);

        apiClient.request(
            sessionManager.getApiUrl("delete-notifications"),
            params,
            new ApiClient.ResponseCallback() {
                @Override
                public void onFailure(final String message) {
                    loadingDialog.dismiss();
                    MessageHelper.show(context, message, false);
                }

                @Override
                public void onSuccess(final String responseBody) {
                    loadingDialog.dismiss();

                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);

                        if (jsonObject.getBoolean("success")) {
                            Toast.makeText(
                                context,
                                getString(R.string.all_notifications_deleted),
                                Toast.LENGTH_SHORT
                            ).show();
                            startActivity(getIntent());
                            finish();
                        } else {
                            MessageHelper.show(context, jsonObject.getString("message"), false);
                        }
                    } catch (JSONException e) {
                        MessageHelper.show(context, e.getMessage(), false);
                    }
                }
            }
        );
    }

    private void showDeleteDialog() {
        final View dialogView = View.inflate(context, R.layout.notifications_delete_dialog, null);
        final RadioGroup radioGroup = dialogView.findViewById(R.id.type);

        new MaterialAlertDialogBuilder(context)
            .setView(dialogView)
            .setCancelable(false)
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) { }
            })
            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Any checked id other than the all button maps to "already_read", including
                    // -1 when nothing is checked.
                    int checkedId = radioGroup.getCheckedRadioButtonId();

                    deleteNotifications(
                        checkedId == R.id.all ? "all" : "already_read"
                    );
                }
            })
            .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the notification menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.notification, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The two menu ids handled here return true to consume the event. Every other item,
        // including the Up button enabled in onCreate, is passed to the superclass.
        if (item.getItemId() == R.id.mark_as_read) {
            markAllAsRead();

            return true;
        } else if (item.getItemId() == R.id.delete_all) {
            showDeleteDialog();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
