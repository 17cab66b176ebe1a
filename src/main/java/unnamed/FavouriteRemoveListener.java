/*
 * Applies the viewer's favourite setting using the value captured when the dialog was built.
 */
package unnamed;

import android.content.DialogInterface;

import es.galrobex.android.ui.activities.ViewerActivity;

/** "Remove" on the viewer's remove-favourite dialog: the retailer stops being a favourite. */
public class FavouriteRemoveListener implements DialogInterface.OnClickListener {
    private final ViewerActivity activity;
    private final boolean currentMode;

    public FavouriteRemoveListener(ViewerActivity activity, boolean currentMode) {
        this.activity = activity;
        this.currentMode = currentMode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // currentMode is passed to setFavourite unchanged, so the caller decides the resulting
        // state; the button index `which` is not consulted.
        activity.setFavourite(currentMode);
    }
}
