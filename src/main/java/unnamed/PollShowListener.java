package unnamed;

import android.content.DialogInterface;

import es.galrobex.android.ui.activities.ViewerActivity;

/** "Yes" on the viewer's exit poll dialog: the poll opens and the viewer closes. */
public class PollShowListener implements DialogInterface.OnClickListener {
    private final ViewerActivity activity;

    public PollShowListener(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ViewerActivity.openPoll(activity);
    }
}
