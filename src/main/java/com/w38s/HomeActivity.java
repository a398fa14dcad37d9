/*
 * Builds the main signed-in screen: a side drawer, a bottom navigation bar and a scrolling page
 * assembled from a stored JSON list of layout blocks. onCreate wires the views and runs the
 * SessionManager setup calls, then sends one batched "get" request. Its success callback fills the
 * drawer header name, the balance title and a notification badge, hooks the contact item and
 * stores payments. Each "banner" or "category" block becomes a view from createBannerView or
 * createCategoryView, appended to the pages container in list order. Back presses close the drawer
 * first and otherwise need a second press within two seconds to exit.
 */
package com.w38s;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.gjmpulsa.lite.R;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageClickListener;
import com.synnapps.carouselview.ImageListener;
import com.w38s.adapter.CategoryAdapter;
import com.w38s.data.BannerItem;
import com.w38s.data.CategoryItem;
import com.w38s.data.SessionManager;
import com.w38s.network.ApiClient;
import com.w38s.util.MenuHelper;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends RequestContactActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Drawer menu captured in onCreate before the API request is sent, so setupNavigationMenu can
     * reach it from the response callback.
     */
    Menu navigationMenu;
    /**
     * Drawer header name label, filled with the account name from the API response.
     */
    TextView headerNameView;

    /**
     * The activity itself, assigned in onCreate; the refresh listener registered just before that
     * assignment reads nothing from it.
     */
    Context context;
    SessionManager sessionManager;
    ApiClient apiClient;
    /**
     * True during the two-second window after a first back press; a second press inside that
     * window exits.
     */
    boolean exitPending = false;
    /**
     * Bottom bar menu, used to restore the checked item on resume and to show the balance text.
     */
    Menu bottomMenu;

    /**
     * Inflates a carousel with one page per banner; Picasso loads each page's image when the
     * carousel asks for that position, stretched with FIT_XY to fill the view. The page count is
     * fixed at banner.size() when built, and both listeners index the same list. onCreate calls
     * this only with a non-empty list.
     */
    private View createBannerView(ArrayList<BannerItem> banner) {
        View view = View.inflate(context, R.layout.home_banner_content, null);
        CarouselView carouselView = view.findViewById(R.id.carouselView);
        carouselView.setPageCount(banner.size());
        carouselView.setImageListener(new ImageListener() {
            @Override
            public void setImageForPosition(int position, ImageView imageView) {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                Picasso.get()
                        .load(banner.get(position).getImage())
                        .into(imageView);
            }
        });
        carouselView.setImageClickListener(new ImageClickListener() {
            @Override
            public void onClick(int position) {
                String url = banner.get(position).getUrl();
                // An empty url leaves the banner unclickable; any other value is passed to
                // SessionManager to open.
                if (!url.isEmpty()) {
                    sessionManager.openUrl(banner.get(position).getUrl());
                }
            }
        });
        return view;
    }

    /**
     * Shows the categories in a four-column grid. A tap starts OrderActivity with extra "key" set
     * to the tapped category's id. The position indexes the same list given to the adapter.
     */
    private View createCategoryView(ArrayList<CategoryItem> categoryItems) {
        View view = View.inflate(context, R.layout.home_category_content, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        CategoryAdapter categoryAdapter = new CategoryAdapter(categoryItems);
        categoryAdapter.setOnCategoryClickListener(new CategoryAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(int position) {
                CategoryItem categoryItem = categoryItems.get(position);
                Intent intent = new Intent(context, OrderActivity.class);
                intent.putExtra("key", categoryItem.getId());
                context.startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(categoryAdapter);
        return view;
    }

    /**
     * Scans the server's navigation entries for the one whose label equals exactly "Hubungi Kami",
     * and gives the drawer's contact item a click listener that opens that entry's url after
     * SessionManager resolves it. Because "url" is read before the label check, an entry without
     * "url" throws and ends the scan at that entry. If several entries match, the last one's
     * listener replaces the others.
     */
    private void setupNavigationMenu(JSONArray data) {
        if (data.length() > 0) {
            try {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject o = data.getJSONObject(i);
                    String url = o.getString("url");
                    if (o.getString("label").equals("Hubungi Kami")) {
                        navigationMenu.findItem(R.id.navd_contact_us).setOnMenuItemClickListener(
                                new MenuItem.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem menuItem) {
                                        // A menu item listener returning true consumes the click,
                                        // so onNavigationItemSelected is not called and
                                        // ContactUsActivity is not started for this item.
                                        sessionManager.openUrl(sessionManager.resolveUrl(url));
                                        // The drawer is closed here because
                                        // onNavigationItemSelected, which normally closes it, is
                                        // skipped for this click.
                                        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                                        drawerLayout.closeDrawer(GravityCompat.START);
                                        return true;
                                    }
                                }
                        );
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps drawer item ids to activities, or for blog and tos to pages opened through
     * SessionManager. Any id, matched or not, still closes the drawer and returns true, so
     * NavigationView marks the item selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();

        if (id == R.id.navd_profile) {
            intent = new Intent(this, AccountActivity.class);
            startActivity(intent);
        } else if (id == R.id.navd_transaction) {
            intent = new Intent(this, TransactionsActivity.class);
            startActivity(intent);
        } else if (id == R.id.navd_balance) {
            intent = new Intent(this, BalanceActivity.class);
            startActivity(intent);
        } else if (id == R.id.navd_notification) {
            intent = new Intent(this, NotificationsActivity.class);
            startActivity(intent);
        } else if (id == R.id.navd_testimonial) {
            intent = new Intent(this, TestimonialActivity.class);
            startActivity(intent);
        } else if (id == R.id.navd_blog) {
            sessionManager.openUrl(sessionManager.getPageUrl("blog"));
        } else if (id == R.id.navd_tos) {
            sessionManager.openUrl(sessionManager.getPageUrl("tos"));
        } else if (id == R.id.navd_faq) {
            intent = new Intent(this, FaqActivity.class);
            startActivity(intent);
        } else if (id == R.id.navd_contact_us) {
            intent = new Intent(this, ContactUsActivity.class);
            startActivity(intent);
        }

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Delegates the item to MenuHelper together with the activity context.
     */
    public void menuClickListener(MenuItem item) {
        MenuHelper.handleItem(context, item);
    }

    /**
     * Two-step exit. Example: a press at 0 s shows the toast and sets exitPending; a press at 1.5
     * s calls ExitActivity.exitApp; a press at 2.5 s comes after the reset and counts as a first
     * press again.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (!exitPending) {
                exitPending = true;
                Toast.makeText(this, getString(R.string.click2exit), Toast.LENGTH_LONG).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            } else {
                ExitActivity.exitApp(context);
            }
        }
    }

    /**
     * Order matters: the session calls run before any request parameters or API URLs are read, and
     * navigationMenu, headerNameView and bottomMenu are all assigned before the request whose
     * callback uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);

        SwipeRefreshLayout refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After one second the spinner stops and the same intent is relaunched with
                // "animation" set to "none" before this instance finishes, so the whole screen and
                // its API request are rebuilt.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        startActivity(getIntent().putExtra("animation", "none"));
                        finish();
                    }
                }, 1000);
            }
        });

        context = this;

        sessionManager = SessionManager.getInstance(this);
        sessionManager.init();
        sessionManager.restoreSession();
        sessionManager.refreshSession();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationMenu = navigationView.getMenu();
        headerNameView = navigationView.getHeaderView(0).findViewById(R.id.navHeaderName);

        BottomNavigationView bottomNavigationView = findViewById(R.id.navigation_top);
        bottomMenu = bottomNavigationView.getMenu();
        // The same item is checked again in onResume, so coming back to this screen restores it.
        bottomMenu.findItem(R.id.navt_hidden).setChecked(true);

        // Session parameters are extended with four indexed "requests[n]" keys so one call returns
        // the account, navigation_menu, unread_notification_count and payments sections, read
        // below by those names.
        Map<String, String> mapRequestParams = sessionManager.getRequestParams();
        apiClient = new ApiClient(this);
        mapRequestParams.put("requests[0]", "account");
        mapRequestParams.put("requests[1]", "navigation_menu");
        mapRequestParams.put("requests[2]", "unread_notification_count");
        mapRequestParams.put("requests[3]", "payments");
        apiClient.request(sessionManager.getApiUrl("get"), mapRequestParams, new ApiClient.ResponseCallback() {
            @Override
            public void onFailure(String message) {}

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Steps run in this order inside one try, so a missing key throws and skips
                    // the rest; for example, without "navigation_menu" the contact item is not
                    // hooked and payments are not saved.
                    if (object.getBoolean("success")) {
                        JSONObject accountObject = object.getJSONObject("account");
                        JSONObject accountObjectResult = accountObject.getJSONObject("results");
                        headerNameView.setText(accountObjectResult.getString("name"));

                        if (object.has("unread_notification_count")) {
                            View v = View.inflate(context, R.layout.notification_menu_item, null);
                            JSONObject nc = object.getJSONObject("unread_notification_count");
                            // A count of 0 adds no badge; 5 shows "5"; 150 shows "99+".
                            int count = nc.getInt("result");
                            if (count != 0) {
                                String displayNumber = count > 99 ? "99+" : String.valueOf(count);
                                TextView textView = v.findViewById(R.id.count);
                                textView.setText(displayNumber);
                                // Badge goes onto the third item of the bottom navigation bar
                                BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                                // The child at index 0 is the menu view, whose children are the
                                // bar items in menu order; index 2 selects the third item, as the
                                // comment above states.
                                BottomNavigationItemView itemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(2);
                                itemView.addView(v);
                            }
                        }

                        MenuItem itemSaldo = bottomMenu.findItem(R.id.navt_saldo);
                        // The navt_saldo item's title is replaced with the server's "balance_str"
                        // text.
                        itemSaldo.setTitle(accountObjectResult.getString("balance_str"));

                        JSONObject navigationMenuObject = object.getJSONObject("navigation_menu");
                        JSONArray jsonArrayData = navigationMenuObject.getJSONArray("results");
                        setupNavigationMenu(jsonArrayData);

                        JSONObject paymentObject = object.getJSONObject("payments");
                        JSONArray paymentArray = paymentObject.getJSONArray("results");
                        sessionManager.savePayments(paymentArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The stored category list is read once and shared by every "category" block.
        ArrayList<CategoryItem> categoryItems = sessionManager.getCategories();
        LinearLayout pages = findViewById(R.id.pages);

        // Builds the home page from the stored list of layout blocks
        String layout = sessionManager.getPageLayout();
        try {
            // A malformed layout string, or a block missing "id" or a banner's "data", stops
            // building at that point; blocks already added stay on screen.
            JSONArray pageLayout = new JSONArray(layout);
            for (int i = 0; i < pageLayout.length(); i++) {
                JSONObject block = pageLayout.getJSONObject(i);
                View v = null;
                switch (block.getString("id")) {
                    case "banner":
                        ArrayList<BannerItem> bannerItems = new ArrayList<>();
                        JSONArray dataArray = block.getJSONArray("data");
                        // A banner block with an empty data array adds no view.
                        if (dataArray.length() > 0) {
                            for (int j = 0; j < dataArray.length(); j++) {
                                BannerItem bannerItem = new BannerItem();
                                bannerItem.setImage(dataArray.getJSONObject(j).getString("image"));
                                bannerItem.setUrl(dataArray.getJSONObject(j).getString("url"));
                                bannerItems.add(bannerItem);
                            }
                            v = createBannerView(bannerItems);
                        }
                        break;
                    case "category":
                        v = createCategoryView(categoryItems);
                        break;
                }

                // Blocks with an unrecognised id leave v null and are skipped.
                if (v != null) pages.addView(v);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one toolbar action, always shown as an icon, that opens AccountActivity, the same
     * screen as the drawer's profile item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(R.string.account);
        item.setIcon(R.drawable.ic_person_outline_white_24dp);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(context, AccountActivity.class);
                startActivity(intent);
                return true;
            }
        });
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the screen, after the initial check made in onCreate.
        bottomMenu.findItem(R.id.navt_hidden).setChecked(true);
    }
}
