package unnamed;

import es.galrobex.android.ui.activities.ViewerSearchProductActivity;

/** Shortly after a result is shown, the product-search viewer's bars slide away (when shown). */
public class DelayedHideRunnable implements Runnable {
    private final ViewerSearchProductActivity activity;

    public DelayedHideRunnable(ViewerSearchProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideBars();
    }
}
