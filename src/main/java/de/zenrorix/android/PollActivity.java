/*
 * Loads the pollUrl extra into a WebView built in code with JavaScript on. No page state is saved,
 * so a recreated activity loads the poll afresh.
 */
package de.zenrorix.android;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A brochure's web poll (extra pollUrl) in a WebView.
 */
public class PollActivity extends ActionBarActivity {

    /**
     * The extra key that senders must use for the poll's address.
     */
    public static final String EXTRA_POLL_URL = "pollUrl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_POLL_URL));
    }
}
