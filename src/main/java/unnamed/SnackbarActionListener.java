/*
 * Undoes a loyalty card deletion: the activity's card is written back through LoyaltyCardProvider,
 * marked as saved, and its deleted mark is cleared. Marking it saved matters because
 * SnackbarCallback closes the screen on dismissal only when the card is not saved.
 */
package unnamed;

import android.view.View;

import es.galrobex.android.data.persistence.db.provider.LoyaltyCardProvider;
import es.galrobex.android.ui.activities.LoyaltyCardActivity;

/** "Undo" on the card-deleted snackbar: stores the card again and clears the deleted mark. */
public class SnackbarActionListener implements View.OnClickListener {
    private final LoyaltyCardActivity activity;

    public SnackbarActionListener(LoyaltyCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new LoyaltyCardProvider(activity).saveLoyaltyCard(activity, LoyaltyCardActivity.getCard(activity));
        LoyaltyCardActivity.setCardSaved(activity, true);
        LoyaltyCardActivity.resetCardDeleted(activity);
    }
}
