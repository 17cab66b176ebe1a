/*
 * Loads the URL from the ProductOverlay.ONLINE_SHOP_URL extra into a WebView built in code with
 * JavaScript on. No page state is saved, so a recreated activity loads the URL again.
 */
package de.zenrorix.android;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.zenrorix.android.models.ProductOverlay;

/**
 * The retailer's online shop page of a product overlay (extra onlineShopLink) in a WebView.
 */
public class OnlineStoreActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(ProductOverlay.ONLINE_SHOP_URL));
    }
}
