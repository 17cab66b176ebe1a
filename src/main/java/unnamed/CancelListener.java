package unnamed;

import android.content.DialogInterface;

/** "Cancel" on a confirmation dialog: closes the dialog and changes nothing. */
public class CancelListener implements DialogInterface.OnClickListener {
    public CancelListener(Object owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
