package unnamed;

import android.view.View;

import es.galrobex.android.ui.activities.ViewerActivity;

/** A tap on the exit poll's picture: the poll opens and the viewer closes. */
public class PollImageClickListener implements View.OnClickListener {
    private final ViewerActivity activity;

    public PollImageClickListener(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ViewerActivity.openPoll(activity);
    }
}
