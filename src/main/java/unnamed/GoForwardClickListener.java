/*
 * Click handler that moves the web activity's mWebView one entry forward in its history, whichever
 * view was clicked.
 */
package unnamed;

import android.view.View;

import es.galrobex.android.presentation.ui.activities.WebActivity;

public final class GoForwardClickListener implements View.OnClickListener {

    public final WebActivity activity;

    public GoForwardClickListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.mWebView.goForward();
    }
}
