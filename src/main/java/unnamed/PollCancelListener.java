package unnamed;

import android.content.DialogInterface;

import es.galrobex.android.ui.activities.ViewerActivity;

/** "No" on the viewer's exit poll dialog: the poll is stored as refused (from today) and the viewer closes. */
public class PollCancelListener implements DialogInterface.OnClickListener {
    private final ViewerActivity activity;

    public PollCancelListener(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.savePollState(true);
        ViewerActivity.recordAnswer("No");
        activity.finishViewer();
    }
}
