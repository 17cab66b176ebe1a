package unnamed;

import android.content.DialogInterface;

/** "Cancel" on the remove-favourite dialog: closes it and keeps the favourite. */
public class FavouriteCancelListener implements DialogInterface.OnClickListener {
    public FavouriteCancelListener(Object owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
