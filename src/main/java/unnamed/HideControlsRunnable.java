package unnamed;

import es.galrobex.android.ui.activities.ViewerSearchProductActivity;

/** The product-search viewer's controls time out: its bars are hidden. */
public class HideControlsRunnable implements Runnable {
    private final ViewerSearchProductActivity activity;

    public HideControlsRunnable(ViewerSearchProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onControlsHidden();
    }
}
