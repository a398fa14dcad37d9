/*
 * Shows the account balance and a paged balance history in a RecyclerView inside a
 * NestedScrollView. onCreate sends the user to LoginActivity when the session has no user id or
 * token; otherwise it sets up the views and loads page 1. loadNextPage fetches later pages when
 * the scroll view reaches its bottom or when the list is shorter than the viewport, and each
 * response appends rows to the adapter. The page, totalPages and loading fields are shared by the
 * scroll listeners and the request callback: loading blocks overlapping requests, and a failed
 * page is rolled back. Refreshing restarts the whole activity.
 */
package com.w38s;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.gjmpulsa.lite.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.w38s.b.BalanceAdapter;
import com.w38s.d.BalanceEntry;
import com.w38s.data.SessionManager;
import com.w38s.helper.MessageHelper;
import com.w38s.network.ApiClient;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceActivity extends AppCompatActivity
{
    Context context;
    SessionManager session;
    /**
     * This map is kept across pages, so each request overwrites the same keys in it rather than
     * building a new one.
     */
    private Map<String, String> requestParams;
    ApiClient apiClient;
    private BalanceAdapter adapter;
    private LinearLayout layoutInfo;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout progressLayout;
    private RecyclerView recyclerView;
    NestedScrollView scrollView;
    ProgressBar progressBar;
    /**
     * page is the last requested page and starts at 1. totalPages comes from each response and
     * stays 0 until the first one arrives, which keeps both scroll triggers idle.
     */
    private int page, totalPages, lastVisibleItem, firstVisibleItem;
    /**
     * This is true from the moment a next-page load is scheduled until its response or failure
     * arrives.
     */
    private boolean loading;
    private TextView balanceText;
    private int visibleThreshold = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.balance_activity);

        context = this;
        session = SessionManager.getInstance(this);
        if (session.getUserId().isEmpty() || session.getToken().isEmpty())
        {
            // Finishing before starting the login screen keeps this activity out of the back
            // stack.
            finish();
            startActivity(new Intent(this, LoginActivity.class));
        }
        else
        {
            apiClient = new ApiClient(this);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            FloatingActionButton addNewBalance = findViewById(R.id.addBalance);
            addNewBalance.setColorFilter(Color.WHITE);
            addNewBalance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(context, DepositActivity.class));
                }
            });

            // Starting at page 1 makes the first load use the full-screen progress layout instead
            // of the bottom bar.
            page = 1;
            loading = false;
            totalPages = 0;
            lastVisibleItem = 0;
            firstVisibleItem = 0;

            refreshLayout = findViewById(R.id.swipeRefreshLayout);
            requestParams = session.getRequestParams();
            balanceText = findViewById(R.id.accountBalance);
            scrollView = findViewById(R.id.nestedScrollView);
            progressLayout = findViewById(R.id.progressLayout);
            progressBar = findViewById(R.id.progressBar);
            recyclerView = findViewById(R.id.recyclerView);
            layoutInfo = findViewById(R.id.layoutInfo);
            adapter = new BalanceAdapter();

            final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
                {
                    // Equality means the scroll view is at its very bottom, because the child's
                    // height minus the viewport height is the largest possible scrollY.
                    if (scrollY == ( v.getChildAt( 0 ).getMeasuredHeight() - v.getMeasuredHeight() ))
                    {
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        // Next page loads only while refreshLayout.isRefreshing() is false, more pages remain
                        // and no request is in flight.
                        if (!refreshLayout.isRefreshing() && page < totalPages && !loading && firstVisibleItem <= (lastVisibleItem + visibleThreshold))
                        {
                            loading = true;
                            loadNextPage();
                        }
                    }
                }
            });

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    super.onScrolled(recyclerView, dx, dy);

                    // This covers a list too short to scroll: if the RecyclerView fits within the
                    // scroll view, no bottom-of-scroll event can happen, so the next page is
                    // fetched right away. Example: with totalPages 3 and only a few rows loaded on
                    // page 1, page 2 is requested.
                    if (page < totalPages && !loading && recyclerView.getHeight() <= scrollView.getHeight())
                    {
                        loading = true;
                        loadNextPage();
                    }
                }
            });

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // reloadPage recreates the activity, so a swipe refresh starts again from page
                    // 1 with an empty adapter.
                    reloadPage();
                }
            });

            findViewById(R.id.buttonRefresh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The spinner is shown before the restart so that the button gives the same
                    // feedback as a swipe.
                    refreshLayout.setRefreshing(true);
                    reloadPage();
                }
            });

            loadBalanceHistory();
        }
    }

    private void loadBalanceHistory()
    {
        // Only page 1 hides the list and shows the full-screen progress. Later pages keep the
        // existing rows visible and rely on the bottom progress bar.
        if (page == 1) {
            recyclerView.setVisibility(View.GONE);
            layoutInfo.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }

        // balance_history is requested with jenis "all" and the current page. The balance is
        // requested alongside it, so the header updates on each load.
        requestParams.put("requests[balance_history][jenis]", "all");
        requestParams.put("requests[balance_history][page]", String.valueOf(page));
        requestParams.put("requests[0]", "balance");

        apiClient.request(session.getApiUrl("get"), requestParams, new ApiClient.ResponseCallback()
        {
            @Override
            public void onFailure(String message)
            {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                loading = false;

                // With nothing loaded yet, the info layout replaces the list.
                if (page == 1) {
                    progressLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    layoutInfo.setVisibility(View.VISIBLE);
                }

                MessageHelper.show(context, message, false);

                // A failed later page rolls page back so that the next scroll asks for it again.
                if (page > 1) {
                    // Example: if loading page 3 fails, page returns to 2, and the next bottom
                    // scroll asks for page 3 again.
                    page--;
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(String response)
            {
                // Both progress views are hidden on any response, whichever page it was for.
                progressLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                loading = false;

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success"))
                    {
                        JSONObject jsonBalanceHistory = jsonObject.getJSONObject("balance_history");
                        JSONObject jsonBalance = jsonObject.getJSONObject("balance");

                        balanceText.setText(jsonBalance.getJSONObject("results").getString("balance_str"));
                        // totalPages is refreshed on every response, so it decides whether either
                        // scroll listener may load more.
                        totalPages = jsonBalanceHistory.getInt("pages");
                        JSONArray jsonResults = jsonBalanceHistory.getJSONArray("results");

                        if (jsonResults.length() > 0)
                        {
                            for (int i = 0; i < jsonResults.length(); i++)
                            {
                                JSONObject jsonRow = jsonResults.getJSONObject(i);
                                BalanceEntry entry = new BalanceEntry();
                                entry.setId(jsonRow.getInt("id"));
                                entry.setDebet(jsonRow.getString("debet"));
                                entry.setKredit(jsonRow.getString("kredit"));
                                entry.setSaldoAkhir(jsonRow.getString("saldo_akhir"));
                                entry.setKeterangan(jsonRow.getString("keterangan"));
                                entry.setTanggal(jsonRow.getString("tanggal"));

                                // Rows are appended, so each page adds to the rows already shown.
                                adapter.add(entry);
                            }

                            if (page == 1)
                            {
                                layoutInfo.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }

                        }
                        else {
                            // An empty result on page 1 shows the info layout, while on later
                            // pages it changes nothing.
                            if (page == 1) {
                                recyclerView.setVisibility(View.GONE);
                                layoutInfo.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    else
                    {
                        if (page == 1) {
                            recyclerView.setVisibility(View.GONE);
                            layoutInfo.setVisibility(View.VISIBLE);
                        }
                        MessageHelper.show(context, jsonObject.getString("message"), true);
                    }
                }
                catch (JSONException e)
                {
                    if (page == 1) {
                        recyclerView.setVisibility(View.GONE);
                        layoutInfo.setVisibility(View.VISIBLE);
                    }

                    MessageHelper.show(context, e.getMessage(), false);
                }

                if (page > 1) {
                    progressBar.setVisibility(View.GONE);
                }

            }
        });
    }

    private void loadNextPage()
    {
        progressBar.setVisibility(View.VISIBLE);
        // Posting runs after the now-visible progress bar is laid out, so fullScroll brings it
        // into view. page is incremented just before the request reads it.
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
                ++page;
                loadBalanceHistory();
            }
        });
    }

    private void reloadPage()
    {
        // Restarting with the same intent resets page, totalPages and the adapter instead of
        // clearing them in place.
        finish();
        startActivity(getIntent());
    }
}
