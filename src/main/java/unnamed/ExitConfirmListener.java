/*
 * Closes the filter screen from the dialog's confirming button, and since nothing is stored first,
 * unsaved filter changes are dropped.
 */
package unnamed;

import android.content.DialogInterface;

import es.galrobex.android.ui.activities.FilterActivity;

/** "Discard" on the filter's unsaved-changes dialog: leaves without saving. */
public class ExitConfirmListener implements DialogInterface.OnClickListener {
    private final FilterActivity activity;

    public ExitConfirmListener(FilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only finish() is called; no result is set for the caller.
        activity.finish();
    }
}
