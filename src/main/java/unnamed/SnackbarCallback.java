package unnamed;

import android.support.design.widget.Snackbar;

import es.galrobex.android.ui.activities.LoyaltyCardActivity;

/** When the card-deleted snackbar goes away without "undo", the card screen closes. */
public class SnackbarCallback extends Snackbar.Callback {
    private final LoyaltyCardActivity activity;

    public SnackbarCallback(LoyaltyCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        if (!LoyaltyCardActivity.isCardSaved(activity)) {
            activity.finish();
        }
    }
}
