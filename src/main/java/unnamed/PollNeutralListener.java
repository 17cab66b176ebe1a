package unnamed;

import android.content.DialogInterface;

import es.galrobex.android.ui.activities.ViewerActivity;

/** "Later" on the viewer's exit poll dialog: nothing is stored, so it is offered again; the viewer closes. */
public class PollNeutralListener implements DialogInterface.OnClickListener {
    private final ViewerActivity activity;

    public PollNeutralListener(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ViewerActivity.recordAnswer("Later");
        activity.finishViewer();
    }
}
