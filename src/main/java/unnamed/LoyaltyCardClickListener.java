/*
 * Each listener holds one card and a context. A click builds the card screen's intent through
 * LoyaltyCardActivity.createIntent and starts it from that context, which must be able to start
 * activities.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import es.galrobex.android.data.jsonmodel.LoyaltyCard;
import es.galrobex.android.ui.activities.LoyaltyCardActivity;
import es.galrobex.android.ui.adapter.LoyaltyCardAdapter;

/** A tap on a card of the cards grid opens that card's screen. */
public class LoyaltyCardClickListener implements View.OnClickListener {
    private final Context context;
    private final LoyaltyCard card;

    public LoyaltyCardClickListener(LoyaltyCardAdapter adapter, Context context, LoyaltyCard card) {
        this.context = context;
        this.card = card;
    }

    @Override
    public void onClick(View v) {
        context.startActivity(LoyaltyCardActivity.createIntent(context, card));
    }
}
