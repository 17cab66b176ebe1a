/*
 * Runnable that hides the web activity's loading ProgressBar by setting it to GONE, the same way
 * HideProgressRunnable does for the poll activity.
 */
package unnamed;

import android.view.View;
import android.widget.ProgressBar;

import es.galrobex.android.presentation.ui.activities.WebActivity;

public final class WebHideProgressRunnable implements Runnable{

    public final WebActivity activity;

    public WebHideProgressRunnable(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ProgressBar loading = activity.mLoading;
        // A null mLoading is skipped, so nothing is thrown when the bar is missing.
        if (loading != null){
            loading.setVisibility(View.GONE);
        }
    }
}
