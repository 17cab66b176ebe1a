/*
 * Displays one of four informational pages in a WebView under a toolbar with a custom title.
 * onCreate maps the integer extra from the launching Intent onto a Type constant, asks BasicConfig
 * for the URL stored under that type's API key and loads it. It then sets up the action bar and
 * shows the type's string resource as the title. Tapping the title area or any options item closes
 * the screen.
 */
package de.zenrorix.android;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import de.zenrorix.android.behaviour.BaseFragmentActivity;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.utils.BasicConfig;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * Shows textual content in its' own, little, web environment.
 */
public class WebActivity extends BaseFragmentActivity {

    static final String TAG = "WebActivity";

    /**
     * Intent extra key read in onCreate; callers such as MoreAdapter put one of the EXTRA_TYPE_*
     * codes under it.
     */
    public static final String EXTRA_TYPE = "extraType";
    /**
     * Codes 0 to 3 map to ABOUT, PRIVACY, TERMS and TICKER_INFO in onCreate's switch, and 0 is
     * also the default when the extra is absent.
     */
    public static final int EXTRA_TYPE_ABOUT = 0;
    public static final int EXTRA_TYPE_PRIVACY = 1;
    public static final int EXTRA_TYPE_TERMS = 2;
    public static final int EXTRA_TYPE_TICKER_INFO = 3;


	/**
	 * Each type has a title resource, an api key for resource retrieval and a
	 * tracking param.
     */
    public enum Type {
        ABOUT(R.string.header_about_us, "ueberuns", "/about"),
        PRIVACY(R.string.header_privacy, "privacyInfo", "/privacy"),
        TERMS(R.string.header_terms, "termsInfo", "/terms"),
        TICKER_INFO(R.string.header_ticker_info, "tickerInfo", "/tickerInfo");

        /**
         * Header string resource shown in the custom toolbar title.
         */
        public final int STRING_RES;
        /**
         * Key passed to BasicConfig.getUrlForKey to look up the page URL.
         */
        public final String API_KEY;
        public final String TRACKING_PARAM;

        Type(int stringRes, String apiKey, String trackingParam) {
            STRING_RES = stringRes;
            API_KEY = apiKey;
            TRACKING_PARAM = trackingParam;
        }
    }


    // Represents current type
    private Type mType;

    // Used to display the web client
    private WebView webView;
    private Toolbar mToolBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        // A bare Intent without the extra falls back to EXTRA_TYPE_ABOUT and shows the about page.
        int type = getIntent().getIntExtra(EXTRA_TYPE, EXTRA_TYPE_ABOUT);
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
        }


        webView = (WebView) findViewById(R.id.webview);


        // Config or HTTP failures are only logged, so the WebView stays empty, but the toolbar
        // below is still set up.
        try {
            BasicConfig config = BasicConfig.getInstance(getApplicationContext(), false);

            String urlFor = config.getUrlForKey(mType.API_KEY);

            webView.loadUrl(urlFor);

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        } catch (HttpException e) {
            Log.e(TAG, e.getMessage());
        }


        // The toolbar becomes the support action bar only when the layout contains one;
        // initCustomTitle later looks its views up through mToolBar, which is assigned here.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (null != toolbar) {
            setSupportActionBar(toolbar);
            mToolBar = toolbar;
        }
        ActionBar actionBar = getSupportActionBar();
        // The built-in title, home and up affordances are hidden so that only the custom title
        // view from the toolbar layout is visible.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        initCustomTitle();
    }


    /*
     *	set the custom title
     */

    private void initCustomTitle() {
        // The title text comes from mType, so this must run after onCreate's switch has chosen the
        // type.
        TextView t = (TextView) mToolBar.findViewById(R.id.custom_action_bar_title);
        t.setText(mType.STRING_RES);
        View titleView = mToolBar.findViewById(R.id.custom_title_container);
        // The whole title container acts as a back control that closes the activity.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.this.finish();
            }
        });
    }

    /**
     * Every item, including home, closes the screen; the item itself is never inspected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
}
