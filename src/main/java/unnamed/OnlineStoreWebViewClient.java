package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import es.galrobex.android.ui.activities.OnlineStoreActivity;

/**
 * Loads http(s) links of the online store in the same web view (other schemes are left to the
 * web view) and hides the spinner whenever a page finishes.
 */
public class OnlineStoreWebViewClient extends WebViewClient {
    private final OnlineStoreActivity activity;

    public OnlineStoreWebViewClient(OnlineStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.startsWith("http")) {
            return false;
        }
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        OnlineStoreActivity.hideLoading(activity);
    }
}
