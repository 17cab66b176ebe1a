/*
 * Each retailer row gets its own listener holding that retailer's id, name and image URL. A click
 * wraps them in a new LoyaltyCard and opens the card editor through the adapter's listener
 * activity.
 */
package unnamed;

import android.view.View;

import es.galrobex.android.data.jsonmodel.LoyaltyCard;
import es.galrobex.android.ui.activities.LoyaltyCardEditActivity;
import es.galrobex.android.ui.adapter.CardRetailerAdapter;

/** A tap on a retailer of the card-retailer list starts a new card of that retailer and leaves the list. */
public class RetailerClickListener implements View.OnClickListener {
    private final CardRetailerAdapter adapter;
    private final String retailerId;
    private final String name;
    private final String imageUrl;

    public RetailerClickListener(CardRetailerAdapter adapter, String retailerId, String name, String imageUrl) {
        this.adapter = adapter;
        this.retailerId = retailerId;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onClick(View v) {
        // The card holds only the retailer's id, name and image; it has no id or code yet.
        LoyaltyCard card = new LoyaltyCard();
        card.setRetailerId(retailerId);
        card.setName(name);
        card.setImageUrl(imageUrl);
        adapter.listener.startActivity(LoyaltyCardEditActivity.createIntentWithCard(adapter.listener, card));
        // Finishing after the editor starts means that Back from the editor does not return to
        // this list.
        adapter.listener.finish();
    }
}
