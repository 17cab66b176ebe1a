/*
 * Runnable that marks one brochure in the search viewer as read, using the brochure ID found one
 * index before the current page.
 */
package unnamed;

import es.galrobex.android.domain.entities.UtilFavourites;
import es.galrobex.android.presentation.ui.viewer.ViewerSearchRetailerActivity;

public final class MarkReadRunnable implements Runnable {

    public final ViewerSearchRetailerActivity activity;

    public MarkReadRunnable(ViewerSearchRetailerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.getBrochure() != null) {
            int idAT = activity.getBrochure().getCurrentPage();
            // Page-to-index example: current page 3 gives index 2, while page 0 stays 0 instead of
            // becoming -1, so the first entry is used.
            if (idAT == 0) {
                idAT = 0;
            } else {
                idAT--;
            }
            UtilFavourites.getInstance().markBrochureAsReadFirst(activity.getBrochure().getBrochureIdAt(idAT), activity);
        }
    }
}
