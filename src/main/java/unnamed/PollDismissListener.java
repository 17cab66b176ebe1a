package unnamed;

import android.content.DialogInterface;

import es.galrobex.android.ui.activities.ViewerActivity;

/** The exit poll dialog gone without an answer (back key): the viewer still closes, as the user asked. */
public class PollDismissListener implements DialogInterface.OnDismissListener {
    private final ViewerActivity activity;

    public PollDismissListener(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!activity.isFinishing()) {
            activity.finishViewer();
        }
    }
}
