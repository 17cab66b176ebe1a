package unnamed;

import es.galrobex.android.ui.activities.PollActivity;

/** Hides the poll's spinner (posted 4 s after it is shown). */
public class PollLoadingRunnable implements Runnable {
    private final PollActivity activity;

    public PollLoadingRunnable(PollActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PollActivity.hideLoading(activity);
    }
}
