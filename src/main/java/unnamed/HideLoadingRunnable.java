package unnamed;

import es.galrobex.android.ui.activities.WebActivity;

/** Hides WebActivity's spinner when its time is up, whether or not the page has loaded. */
public class HideLoadingRunnable implements Runnable {
    private final WebActivity activity;

    public HideLoadingRunnable(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        WebActivity.hideLoading(activity);
    }
}
