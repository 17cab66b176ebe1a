package unnamed;

import android.view.ViewTreeObserver;

import es.galrobex.android.data.jsonmodel.LoyaltyCard;
import es.galrobex.android.data.tasks.GenerateBarcodeTask;
import es.galrobex.android.ui.activities.LoyaltyCardActivity;

/**
 * Once the card screen's code view is laid out, draws the card's barcode into it (one time: the
 * listener removes itself first).
 */
public class CodeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final LoyaltyCardActivity activity;

    public CodeLayoutListener(LoyaltyCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        activity.mCode.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        LoyaltyCard card = LoyaltyCardActivity.getCard(activity);
        new GenerateBarcodeTask(card.getCode(), card.getCodeFormat(), activity.mCode).execute();
    }
}
