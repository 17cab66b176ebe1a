/*
 * Shows a web page in a WebView, taking the URL either from the launching intent or from
 * BasicConfig by page type, with a spinner, pull-to-refresh and, for custom pages, a back/forward
 * bar. onCreate reads the EXTRA_TYPE int into mType or the mCustomType flag, and the later steps
 * read those two: which URL source is used, whether the title comes from Type.STRING_RES and
 * whether the bottom bar is shown. The WebViewClient hides the spinner and the refresh animation
 * when a page finishes, and recolours the navigation buttons when a page starts. Views must be
 * bound before any of this runs, so onCreate binds them right after setContentView.
 */
package es.galrobex.android.presentation.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import es.galrobex.android.R;
import es.galrobex.android.domain.entities.Event;
import es.galrobex.android.presentation.utils.BasicConfig;

import java.util.ArrayList;

import unnamed.BackClickListener;
import unnamed.GoForwardClickListener;
import unnamed.ReloadRefreshListener;
import unnamed.WebHideProgressRunnable;

public class WebActivity extends AppCompatActivity {

    /**
     * Intent extra keys and EXTRA_TYPE values read by onCreate; each type value maps to one Type
     * constant, except EXTRA_TYPE_CUSTOM, which sets mCustomType instead.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TYPE = "extraType";
    public static final String EXTRA_BROCHURE_ID = "id";
    public static final String EXTRA_TRAFFIC_SOURCE_KEY = "trafficSource";
    public static final int EXTRA_TYPE_ABOUT = 0;
    public static final int EXTRA_TYPE_PRIVACY = 1;
    public static final int EXTRA_TYPE_TERMS = 2;
    public static final int EXTRA_TYPE_TICKER_INFO = 3;
    public static final int EXTRA_TYPE_CUSTOM = 5;
    public static final int EXTRA_TYPE_EXTERNAL_VIEW = 6;

    /**
     * True only for EXTRA_TYPE_CUSTOM; then mType stays null, the URL comes from EXTRA_URL, the
     * title is app_name and the back/forward bar is shown.
     */
    private boolean mCustomType = false;

    @BindView(R.id.webview) public WebView    mWebView;
    @BindView(R.id.toolbar) public Toolbar    mToolBar;
    @BindView(R.id.loading) public ProgressBar    mLoading;

    @BindView(R.id.bottom_app_bar) public View    bottomAppBar;
    @BindView(R.id.swipe_refresh) public SwipeRefreshLayout    refreshLayout;
    @BindView(R.id.next_button) public ImageView    nextButton;
    @BindView(R.id.back_button) public ImageView    backButton;

    /**
     * Set from EXTRA_TYPE in onCreate; it stays null for custom pages and for any type value that
     * no case matches.
     */
    private Type mType;

    /**
     * Delay in milliseconds before the WebHideProgressRunnable posted by setLoading(true) runs.
     */
    private static final int TIMEOUT = 4000;

    /**
     * Showing the spinner also posts a WebHideProgressRunnable, built with this activity, on a
     * Handler tied to the calling thread's looper, so each call with true schedules one more run
     * after TIMEOUT.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            mLoading.setVisibility(View.VISIBLE);
            Handler handler = new Handler();
            handler.postDelayed(new WebHideProgressRunnable(this), TIMEOUT);
        } else {
            mLoading.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);
        ButterKnife.bind(this);

        // The spinner is tinted with R.color.loading; SRC_ATOP keeps the drawable's shape and
        // replaces its colour.
        if (mLoading != null) {
            mLoading.getIndeterminateDrawable()
                    .setColorFilter(ContextCompat.getColor(this, R.color.loading),
                            PorterDuff.Mode.SRC_ATOP);
            setLoading(true);
        }

        Intent intent = getIntent();

        // A missing extra defaults to EXTRA_TYPE_ABOUT.
        int type = intent.getIntExtra(EXTRA_TYPE, EXTRA_TYPE_ABOUT);

        // Push-open tracking. The list always starts with "BO". The campaign id and brochure id
        // are added only when the extra is non-null. For example,
        // both present gives ["BO", campaignId, brochureId].
        if (intent.getBooleanExtra("isBackOffice", false)) {
            ArrayList<String> bo = new ArrayList<>();
            bo.add("BO");
            if (intent.getStringExtra("xcampaignId") != null) {
                bo.add(intent.getStringExtra("xcampaignId"));
            }

            if (intent.getStringExtra("xbrochureId") != null) {
                bo.add(intent.getStringExtra("xbrochureId"));
            }
            Event.sendInternal(getApplicationContext(), "push_notification_open", "push_notification",
                    bo);
        }
        // Maps the int extra to mType; a value with no case leaves mType null and mCustomType
        // false.
        switch (type) {
            case EXTRA_TYPE_ABOUT:
                mType = Type.ABOUT;
                break;
            case EXTRA_TYPE_PRIVACY:
                mType = Type.PRIVACY;
                break;
            case EXTRA_TYPE_TERMS:
                mType = Type.TERMS;
                break;
            case EXTRA_TYPE_TICKER_INFO:
                mType = Type.TICKER_INFO;
                break;
            case EXTRA_TYPE_CUSTOM:
                mCustomType = true;
                break;
            case EXTRA_TYPE_EXTERNAL_VIEW:
                mType = Type.EXTERNAL_BROCHURE_VIEW;
                break;
        }

        if (mWebView != null) {
            // WebViewClient callbacks run on the UI thread, so they can touch the views directly.
            WebViewClient webViewClient = new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (mLoading != null) {
                        setLoading(false);
                    }
                    // Hide swipe to refresh animation
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // History state is read as each navigation starts; enabled buttons are tinted
                    // black and disabled ones gray, so the bar shows which directions work.
                    backButton.setEnabled(mWebView.canGoBack());
                    backButton.setColorFilter(mWebView.canGoBack()?ContextCompat.getColor(WebActivity.this, R.color.black):ContextCompat.getColor(WebActivity.this, R.color.gray));
                    nextButton.setColorFilter(mWebView.canGoForward()?ContextCompat.getColor(WebActivity.this, R.color.black):ContextCompat.getColor(WebActivity.this, R.color.gray));
                    nextButton.setEnabled(mWebView.canGoForward());
                }
            };
            mWebView.setWebViewClient(webViewClient);
            // JavaScript and DOM storage are switched on before loadUrl, so the first page already
            // has them.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            // Any exception here is logged. The WebView stays blank and the spinner hides after
            // TIMEOUT.
            try {
                // Custom and external-view pages take their address from EXTRA_URL and load only
                // if its scheme is http or https, so a null or mailto address leaves the WebView
                // empty. The other types look up mType.API_KEY in BasicConfig, e.g. ABOUT uses key
                // ueberuns, and load the result without the scheme check.
                boolean urlFromIntent = mCustomType || mType == Type.EXTERNAL_BROCHURE_VIEW;
                String requestUrl = urlFromIntent?intent.getStringExtra(EXTRA_URL):BasicConfig.getInstance(getApplicationContext())
                        .getUrlForKey(mType.API_KEY);
                if (!urlFromIntent || isWebUrl(requestUrl)) {
                    mWebView.loadUrl(requestUrl);
                }
            } catch (Exception e) {
                Log.e("WebActivity", "Could not load page", e);
            }
        }
        // The toolbar becomes the support action bar, so getSupportActionBar below returns it.
        if (mToolBar != null) {
            mToolBar.setNavigationIcon(R.drawable.ico_toolbar_back);
            setSupportActionBar(mToolBar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            setTitle(actionBar);
        }
        // Pull-to-refresh is handled by a ReloadRefreshListener built with this activity;
        // onPageFinished stops the refresh animation.
        refreshLayout.setOnRefreshListener(new ReloadRefreshListener(this));

        // Only custom pages show the bottom back/forward bar.
        if(mCustomType) {
            initNavigationButtons();
        }
    }


    /**
     * Static access to the private setLoading for code outside this class that holds a WebActivity
     * reference.
     */
    public static void setLoadingFor(WebActivity webActivity, boolean b) {
        webActivity.setLoading(b);
    }

    /**
     * True only for a non-null URL whose scheme is http or https in any letter case; for example,
     * scheme HTTPS passes and mailto fails.
     */
    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Custom and external-view pages show app_name; the other types use their STRING_RES, e.g.
     * PRIVACY shows settings_privacy.
     */
    private void setTitle(ActionBar actionBar) {
        int res = R.string.app_name;

        if(!mCustomType) {
            res = mType == Type.EXTERNAL_BROCHURE_VIEW ? R.string.app_name : mType.STRING_RES;
        }
        actionBar.setTitle(getString(res));
    }

    /**
     * Wires the two listeners, each built with this activity, and shows the bar; the enabled state
     * set here is refreshed by onPageStarted on every later load.
     */
    public void initNavigationButtons() {
        backButton.setOnClickListener(new BackClickListener(this));
        nextButton.setOnClickListener(new GoForwardClickListener(this));
        bottomAppBar.setVisibility(View.VISIBLE);
        backButton.setEnabled(mWebView.canGoBack());
        nextButton.setEnabled(mWebView.canGoForward());
    }


    /**
     * Hardware back steps through WebView history first and leaves the screen only when there is
     * none.
     */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The toolbar up arrow leaves the screen at once, skipping WebView history, because it calls
     * the superclass back handler directly; every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                super.onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Fixed pages, each holding its title string, the BasicConfig key for its URL and a path-like
     * TRACKING_PARAM; EXTERNAL_BROCHURE_VIEW has zero and empty values because its URL comes from
     * the intent.
     */
    public enum Type {
        ABOUT(R.string.settings_about_us, "ueberuns", "/about"),
        PRIVACY(R.string.settings_privacy, "privacyInfo", "/privacy"),
        TERMS(R.string.settings_use_conditions, "termsInfo", "/terms"),
        TICKER_INFO(R.string.help, "tickerInfo", "/tickerInfo"),
        EXTERNAL_BROCHURE_VIEW(0, "","");

        @StringRes
        public final int STRING_RES;
        public final String API_KEY;
        public final String TRACKING_PARAM;

        private Type(int stringRes, String key, String param) {
            this.STRING_RES = stringRes;
            this.API_KEY = key;
            this.TRACKING_PARAM = param;
        }
    }
}
