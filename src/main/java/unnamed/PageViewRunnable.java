package unnamed;

import es.galrobex.android.presentation.utils.ViewTrackingManager;
import es.galrobex.android.ui.activities.ViewerSearchProductActivity;

/** Off the main thread: the view of a hit's page is left (tracked with the hit's own page number). */
public class PageViewRunnable implements Runnable {
    private final ViewerSearchProductActivity activity;
    private final int index;

    public PageViewRunnable(ViewerSearchProductActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        if (activity.result != null) {
            ViewTrackingManager.getInstance().trackExitViewFromPage(activity.result.getPageNumber(index));
        }
    }
}
