/*
 * Opens a page chosen by an int extra. Codes 0 to 3 pick a page type whose key BasicConfig turns
 * into a URL, and code 5 loads the url extra directly. onCreate binds the views, shows a tinted
 * spinner with a delayed HideLoadingRunnable posted, sets up a JavaScript-enabled web view with
 * LoadingWebViewClient, and then titles the action bar from the page type or a country-dependent
 * fallback. Leaving through the menu always finishes the activity.
 */
package es.galrobex.android.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.galrobex.android.R;
import es.galrobex.android.presentation.ui.activities.WebActivity.Type;
import es.galrobex.android.presentation.utils.BasicConfig;

import unnamed.BaseFilterActivity;
import unnamed.CountryCodes;
import unnamed.HideLoadingRunnable;
import unnamed.LoadingWebViewClient;

/**
 * Shows a web page, such as the about, privacy or terms page, in a web view.
 */
public class WebActivity extends BaseFilterActivity {
    @Bind(R.id.web_view)
     WebView mWebView;
    @Bind(R.id.toolbar)
    Toolbar mToolBar;
    @Bind(R.id.web_loading)
    public ProgressBar mLoading;

    /**
     * Stays null for any code other than 0 to 3.
     */
    private Type pageType;
    /**
     * True for code 5, where the URL comes from the intent and the title from the fallback
     * strings.
     */
    private boolean useIntentUrl = false;

    // Hides the loading indicator of the given activity
    public static void hideLoading(WebActivity activity) {
        activity.setLoadingVisible(false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.old_web_view);
        ButterKnife.bind(this);
        if (mLoading != null) {
            // Tints the indeterminate spinner with the accent color; SRC_ATOP keeps the drawable's
            // shape and replaces only its color.
            mLoading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(WebActivity.this, R.color.colorAccent),
                    PorterDuff.Mode.SRC_ATOP);
            setLoadingVisible(true);
        }
        Intent intent = getIntent();
        // A missing extra reads as 0, so ABOUT is the default page.
        int extra = intent.getIntExtra("extraType", 0);
        switch (extra) {
            default: break;
            case 0:
                pageType = Type.ABOUT;
                break;
            case 1:
                pageType = Type.PRIVACY;
                break;
            case 2:
                pageType = Type.TERMS;
                break;
            case 3:
                pageType = Type.TICKER_INFO;
                break;
            case 5:
                useIntentUrl = true;
                break;

        }
        if (mWebView != null) {
            LoadingWebViewClient webViewClient = new LoadingWebViewClient(this);
            mWebView.setWebViewClient(webViewClient);
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            String content = null;
            // Any exception while resolving or loading the URL is logged. The web view then
            // stays empty until the spinner timeout.
            try {
                if (useIntentUrl) {
                    content = intent.getStringExtra("url");
                } else {
                    BasicConfig api = BasicConfig.getInstance(getApplicationContext());
                    String endpoint = pageType.API_KEY;
                    content = api.getUrlForKey(endpoint);
                }
                mWebView.loadUrl(content);
            } catch (Exception e) {
                Log.e("WebActivity", "Could not load page", e);
            }
        }
        if (mToolBar != null) {
            mToolBar.setLogo(R.drawable.icn_header);
            setSupportActionBar(mToolBar);
        }
        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
            // For a url page, the title is the FAQ label in supported countries and the about
            // label elsewhere.
            int fallbackTitle = CountryCodes.isSupportedCountry(this) ? R.string.faq_label : R.string.about_option;
            String title = getString(!useIntentUrl ? pageType.STRING_RES : fallbackTitle);
            actionBar.setTitle(title);
        }
    }

    /**
     * Showing the spinner posts a HideLoadingRunnable after 4000 ms on a Handler for the calling
     * thread's looper; hiding just sets GONE. mLoading must be bound.
     */
    private void setLoadingVisible(boolean visible) {
        if (visible) {
            mLoading.setVisibility(View.VISIBLE);
            Handler handler = new Handler();
            HideLoadingRunnable runnable = new HideLoadingRunnable(this);
            handler.postDelayed(runnable, 4000);
        } else {
            mLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = HomeActivity.createIntent(getApplicationContext());
                startActivity(intent);
                break;
        }
        finish();
        return true;
    }
}
