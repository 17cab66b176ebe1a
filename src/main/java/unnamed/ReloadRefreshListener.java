/*
 * Swipe-to-refresh listener that reloads the web activity's current page in mWebView on each pull.
 */
package unnamed;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import es.galrobex.android.presentation.ui.activities.WebActivity;

public final class ReloadRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final WebActivity activity;

    public ReloadRefreshListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        activity.mWebView.reload();
    }
}
