package unnamed;

import android.content.DialogInterface;

import es.galrobex.android.ui.activities.FilterActivity;

/** "Keep editing" on the filter's unsaved-changes dialog: closes the dialog. */
public class ExitCancelListener implements DialogInterface.OnClickListener {
    public ExitCancelListener(FilterActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
