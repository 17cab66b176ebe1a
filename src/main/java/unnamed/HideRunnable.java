package unnamed;

import es.galrobex.android.ui.activities.HomeActivity;

/** Three seconds after the old home screen opens, its loading overlay fades out. */
public class HideRunnable implements Runnable {
    private final HomeActivity activity;

    public HideRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideLoadingOverlay();
    }
}
