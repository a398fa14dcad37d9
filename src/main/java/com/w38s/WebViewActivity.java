/*
 * Shows pages of the site's own host inside a WebView and hands every other link to an external
 * app. onCreate reads the "url" extra and sends hostless or foreign-host URLs out through
 * openExternal. It routes other URLs through the session's auto-login URL unless the path already
 * mentions the auto-login API, then calls setupWebView to install the client and load the page.
 * While browsing, each navigation goes to handleUrl, which swaps certain site paths for native
 * screens, lets other same-host paths load here, and sends the rest outside. The client callbacks
 * toggle the progress bar, refresh indicator, scroll view and error layout so that either the page
 * or the error message is visible.
 */
package com.w38s;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.gjmpulsa.lite.R;
import com.w38s.data.SessionManager;

public class WebViewActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate only after every early return; handleUrl uses it for its Intents, and
     * it runs only after setupWebView, so by then it is set.
     */
    Context context;
    WebView webView;
    ProgressBar progressBar;
    SwipeRefreshLayout refreshLayout;
    NestedScrollView scrollView;
    LinearLayout errorLayout;
    SessionManager sessionManager;
    String siteHost;

    // quay lại rồi mở link ở ứng dụng ngoài
    private void openExternal(Uri uri) {
        // Going back first means that, when the WebView has no history (as in onCreate), this
        // activity finishes before the external app opens.
        onBackPressed();
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    // cài đặt webview
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(String url) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reached for each finished load, including reloads from swipe or the retry
                // button, so it is where the spinner, refresh indicator and error view are cleared
                // and the page is shown again.
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.GONE);

                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);

                if (errorLayout.getVisibility() == View.VISIBLE)
                    errorLayout.setVisibility(View.GONE);

                if (scrollView.getVisibility() == View.GONE)
                    scrollView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A failed sub-resource (an image, a script) leaves the page shown.
                if (!request.isForMainFrame()) return;
                scrollView.setVisibility(View.GONE);

                String desc;
                // Older API levels use the app's own generic message instead of the platform
                // description.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    desc = error.getDescription().toString();
                } else {
                    desc = getString(R.string.webview_error_message);
                }
                ((TextView) findViewById(R.id.message)).setText(desc);

                errorLayout.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.GONE);
            }

            // Only the site's own host gets the stored credentials; another host's challenge is
            // cancelled.
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // chứng thực http
                if (host.toLowerCase().replaceFirst("www.", "").equals(siteHost))
                    handler.proceed(sessionManager.getAuthUsername(), sessionManager.getAuthPassword());
                else super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The spinner is shown before the link is classified; for links that stay in the
                // WebView, onPageFinished hides it again.
                progressBar.setIndeterminate(true);
                progressBar.setVisibility(View.VISIBLE);
                // Returning true stops the WebView from loading the link itself; false lets it
                // load in place.
                return handleUrl(request);
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The whole user-agent string is replaced, so the server sees only "WebView".
        webSettings.setUserAgentString("WebView");

        // download file
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.GONE);
                // The WebView stores nothing itself; the URL goes to whichever app handles
                // ACTION_VIEW for it. The spinner is hidden here because no page-finished callback
                // follows a download.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // load trang
        webView.loadUrl(url);

        // vuốt để refresh
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload ends in onPageFinished, which stops the refresh indicator.
                webView.reload();
            }
        });

        // nút tải lại
        findViewById(R.id.buttonRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.reload();
            }
        });
    }

    // lọc URL web
    private boolean handleUrl(WebResourceRequest request) {
        // Returns true when the link is handled here (another activity or an external app) and
        // false when the WebView should load it.
        Uri uri = request.getUrl();
        String host = uri.getHost();

        // url không có host, mở ở ứng dụng ngoài
        if (host == null) {
            openExternal(uri);
            return true;
        }

        // chỉ xử lý link thuộc host của trang
        if (host.toLowerCase().replaceFirst("www.", "").equals(siteHost)) {
            // A same-host URL with no path goes back (or closes this screen) and opens the home
            // screen, without calling finish.
            if (uri.getPath() == null) {
                onBackPressed();
                startActivity(new Intent(context, HomeActivity.class));
                return true;
            }
            // Paths are lower-cased and tested in order, so the first match wins. For example,
            // "/Akun/Deposit" becomes "/akun/deposit", matches the equals test and opens
            // DepositActivity with transfer=true. "/akun/deposit/5" fails that test and every
            // later one, so it returns false and loads in the WebView.
            String path = uri.getPath().toLowerCase();

            // lọc link nếu ở app
            if (path.startsWith("/user/login")) {
                // Each native route calls finish after starting its screen, so Back from there
                // does not return to this page.
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            }
            else if (path.startsWith("/user/forgot-password")) {
                startActivity(new Intent(context, PasswordActivity.class));
                finish();
            }
            else if (path.startsWith("/faq")) {
                startActivity(new Intent(context, FaqActivity.class));
                finish();
            }
            else if (path.equals("/akun/verifikasi")) {
                startActivity(new Intent(context, VerificationsActivity.class));
                finish();
            }
            else if (path.startsWith("/akun/profil") || path.startsWith("/user/logout")) {
                startActivity(new Intent(context, AccountActivity.class));
                finish();
            }
            else if (path.startsWith("/akun/riwayat-saldo")) {
                startActivity(new Intent(context, BalanceActivity.class));
                finish();
            }
            else if (path.startsWith("/akun/notifikasi")) {
                startActivity(new Intent(context, NotificationsActivity.class));
                finish();
            }
            else if (path.equals("/akun/deposit")) {
                startActivity(new Intent(context, DepositActivity.class).putExtra("transfer", true));
                finish();
            }
            else if (path.equals("/akun/riwayat-transaksi")) {
                startActivity(new Intent(context, TransactionsActivity.class).putExtra("transfer", true));
                finish();
            }
            else if (path.startsWith("/akun/pengaturan")) {
                startActivity(new Intent(context, AccountActivity.class));
                finish();
            }
            else if (path.startsWith("/testimonial")) {
                startActivity(new Intent(context, TestimonialActivity.class));
                finish();
            }
            else if (path.equals("/")) {
                startActivity(new Intent(context, HomeActivity.class));
                finish();
            }
            else return false;
            return true;
        }

        // mở link ở ngoài app nếu khác host của trang
        openExternal(uri);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Walks the WebView's own history before leaving the activity.
        if (webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view2);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        scrollView = findViewById(R.id.nestedScrollView);
        errorLayout = findViewById(R.id.errorLayout);
        sessionManager = SessionManager.getInstance(this);
        String target = getIntent().getStringExtra("url");
        // With no URL the WebView has no history, so this simply closes the activity.
        if (target == null) {
            onBackPressed(); return;
        }
        Uri uri = Uri.parse(target);
        // url không có host, mở ở ứng dụng ngoài
        if (uri.getHost() == null) {
            openExternal(uri); return;
        }
        context = this;
        siteHost = sessionManager.getDomain(); // host của trang

        // khác host của trang, mở ở ứng dụng ngoài
        if (!uri.getHost().toLowerCase().replaceFirst("www.", "").equals(siteHost)) {
            openExternal(uri);
            return;
        }

        // url không phải trang api autologin thì chuyển qua url autologin
        if (uri.getPath() == null || !uri.getPath().toLowerCase().contains("/api/v2/autologin"))
            target = sessionManager.getAutoLoginUrl(target);

        setupWebView(target);
    }
}
