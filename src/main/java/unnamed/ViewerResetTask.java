package unnamed;

import es.galrobex.android.ui.activities.ViewerMainActivity;

/** Run on the main thread before another brochure loads into the viewer: the old one's pages preview goes. */
public class ViewerResetTask implements Runnable {
    private final ViewerMainActivity activity;

    public ViewerResetTask(ViewerMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.removePreview();
    }
}
