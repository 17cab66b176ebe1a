/*
 * Keeps the default finish handling through the super call, then asks WebActivity to drop its
 * loading indicator, once for each finished page.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import es.galrobex.android.ui.activities.WebActivity;

/** Hides WebActivity's spinner when a page has finished loading. */
public class LoadingWebViewClient extends WebViewClient {
    private final WebActivity activity;

    public LoadingWebViewClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        WebActivity.hideLoading(activity);
    }
}
