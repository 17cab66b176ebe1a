/*
 * Runnable that hides the poll activity's loading ProgressBar by setting it to GONE, so it also
 * takes no layout space.
 */
package unnamed;

import android.view.View;
import android.widget.ProgressBar;

import es.galrobex.android.presentation.ui.activities.PollActivity;

public final class HideProgressRunnable implements Runnable{

    public final PollActivity activity;

    public HideProgressRunnable(PollActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ProgressBar loading = activity.mLoading;
        // A null mLoading is skipped, so running this never throws for a missing bar.
        if (loading != null){
            loading.setVisibility(View.GONE);
        }
    }
}
