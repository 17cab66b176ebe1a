/*
 * Shows an online shop page in a WebView, with the page address taken from the "onlineShopLink"
 * extra. JavaScript, DOM storage, overview-width layout and zoom controls are enabled before the
 * page is loaded. Link clicks stay inside the WebView through MyWebClient, and its onPageFinished
 * hides the progress bar. A download started by the page is handed to an external ACTION_VIEW
 * handler, and this screen then closes.
 */
package es.galrobex.android.presentation.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import es.galrobex.android.R;
import es.galrobex.android.presentation.ui.base.BaseActivity;

public class OnlineStoreActivity extends BaseActivity {
    /**
     * Milliseconds (4 seconds) after which a shown progress bar is hidden even if no page has
     * finished.
     */
    private static final int TIMEOUT = 4000;
    @BindView(R.id.loading)
    public ProgressBar mLoading;
    @BindView(R.id.webview)
    public WebView webView;
    @BindView(R.id.toolbar)
    public Toolbar mToolBar;

    /**
     * Static bridge that lets the inner web client switch the progress bar through the private
     * setLoading.
     */
    private static void callSetLoading(OnlineStoreActivity onlineStoreActivity, boolean b) {
        onlineStoreActivity.setLoading(b);
    }

    /**
     * Showing the bar also schedules a hide after TIMEOUT, so the spinner cannot stay up forever;
     * hiding takes effect immediately.
     */
    private void setLoading(boolean b) {
        if (b) {
            this.mLoading.setVisibility(View.VISIBLE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed task may run after unbind has nulled the field, hence the check.
                    if (mLoading != null) {
                        mLoading.setVisibility(View.GONE);
                    }
                }
            }, TIMEOUT);
        } else {
            this.mLoading.setVisibility(View.GONE);
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_webview);
        ButterKnife.bind(this);
        if (this.mLoading != null) {
            // Tints the indeterminate spinner with the app's loading colour.
            this.mLoading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.loading), PorterDuff.Mode.SRC_ATOP);
        }
        Intent intent = this.getIntent();
        String url = intent.getStringExtra("onlineShopLink");
        this.webView = this.findViewById(R.id.webview);
        // Anything the page offers as a download goes to whatever app handles ACTION_VIEW for that
        // URL, and this screen closes.
        this.webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent navigateIntent = new Intent("android.intent.action.VIEW");
                Uri uri = Uri.parse(url);
                navigateIntent.setData(uri);
                OnlineStoreActivity.this.startActivity(navigateIntent);
                OnlineStoreActivity.this.finish();
            }
        });
        this.webView.setWebViewClient(new OnlineStoreActivity.MyWebClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.setWebViewClient(new OnlineStoreActivity.MyWebClient());
        // Leading or trailing whitespace in the extra is removed before loading.
        this.webView.loadUrl(url.trim());
        if (this.mToolBar != null) {
            this.mToolBar.setNavigationIcon(R.drawable.ico_toolbar_back);
            this.setSupportActionBar(this.mToolBar);
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.app_name);
        }

    }

    /**
     * Home triggers the normal back behaviour; every item, home or not, is reported as handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        return true;
    }

    public class MyWebClient extends WebViewClient {
        public MyWebClient() {
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the text prefix is checked, so both http and https URLs are loaded in this
            // WebView. Other schemes return false and are left to the WebView's default handling.
            if (!url.startsWith("http")) {
                return false;
            } else {
                view.loadUrl(url);
                return true;
            }
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs for each finished page, including ones loaded after link clicks, and hides the
            // progress bar.
            OnlineStoreActivity.callSetLoading(OnlineStoreActivity.this, false);
        }
    }
}
