package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import es.galrobex.android.ui.activities.PollActivity;

/**
 * Loads every link of the poll in the same web view and hides the poll's spinner when a page
 * finishes.
 */
public class PollWebViewClient extends WebViewClient {
    private final PollActivity activity;

    public PollWebViewClient(PollActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        PollActivity.hideLoading(activity);
    }
}
