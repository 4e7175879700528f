/*
 * start passes the URL as an extra. initView sets up the WebView (JavaScript, DOM storage, wide
 * viewport), wires the clients that drive the progress bar, the title and link routing, and then
 * loads that URL. openOutside decides which addresses leave the WebView. The back key walks the
 * page history before the screen closes, and onDestroy tears the WebView down.
 */
package com.draratra.driver95128.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.utils.BaseActivity;
import com.zentenia.common.ActivityMgr;

import timber.log.Timber;

/**
 * The in-app web page: shows the URL given as extra "webview_url" (agreements, help, rules,
 * renewal payment, server menus) in a WebView, with the page title in the title bar. Links with
 * other schemes (tel:, app links) and downloads are handed to the system.
 */
public class MyWebActivity extends BaseActivity {

    private static final String EXTRA_URL = "webview_url";

    private View title_left;
    private TextView title_center;
    private ProgressBar web_progress;
    private WebView web_view;

    /**
     * Opens the page from the current screen (or, without one, as a new task).
     */
    public static void start(String url) {
        // Prefers the screen on top. The application context needs FLAG_ACTIVITY_NEW_TASK, because
        // Android refuses to start an activity from a non-activity context without it.
        Activity activity = ActivityMgr.getInstance().getLastActivity();
        Context context = activity != null ? activity : MyApplication.getInstance().getApplication();
        Intent intent = new Intent(context, MyWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_my_web);
        title_left = findViewById(R.id.title_left);
        title_center = findViewById(R.id.title_center);
        web_progress = findViewById(R.id.web_progress);
        web_view = findViewById(R.id.web_view);

        WebSettings settings = web_view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true cancels loading in the WebView; http(s) links return false and
                // load in place.
                return openOutside(request.getUrl());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                web_progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                web_progress.setVisibility(View.GONE);
            }
        });
        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                web_progress.setProgress(newProgress);
                // For example, 40 shows the bar at 40 and 100 hides it. This works together with
                // onPageStarted and onPageFinished.
                web_progress.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Titles that are empty or start with "http", such as a bare address, are skipped,
                // so the title bar keeps its last title.
                if (!TextUtils.isEmpty(title) && !title.startsWith("http")) {
                    title_center.setText(title);
                }
            }
        });
        web_view.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Passes always=true, so even an http(s) download leaves for an outside app.
                openOutside(Uri.parse(url), true);
            }
        });

        String url = getIntent().getStringExtra(EXTRA_URL);
        // Without a URL the page stays blank and only a log line is written.
        if (TextUtils.isEmpty(url)) {
            Timber.e("MyWebActivity without url");
            return;
        }
        web_view.loadUrl(url);
    }

    @Override
    protected void initClick() {
        title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's back button closes the screen through MyActivityManager and
                // skips the WebView history that the back key walks.
                MyActivityManager.getInstance().removeActivity(MyWebActivity.this);
            }
        });
    }

    /**
     * http(s) pages stay in the WebView; anything else goes to the app that handles it.
     */
    private boolean openOutside(Uri uri) {
        return openOutside(uri, false);
    }

    private boolean openOutside(Uri uri, boolean always) {
        // A null uri or one without a scheme is not http(s), so it is handed to the system.
        String scheme = uri == null ? null : uri.getScheme();
        if (!always && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        try {
            // Throws when no app handles the uri. The exception is caught and logged, and true is
            // still returned, so the WebView never tries to load that address.
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            Timber.e(e, "no app for %s", uri);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Goes back a page while the WebView has history; otherwise the default back handling
        // applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && web_view != null && web_view.canGoBack()) {
            web_view.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (web_view != null) {
            // Loading stops and the chrome client is removed before destroy, so no progress or
            // title callback touches the views afterwards. Nulling the field makes onKeyDown skip
            // the WebView.
            web_view.stopLoading();
            web_view.setWebChromeClient(null);
            web_view.destroy();
            web_view = null;
        }
        super.onDestroy();
    }
}
