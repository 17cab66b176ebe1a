/*
 * Opens the home screen by passing 1 to HomeActivity.buildIntent, using the context given at
 * construction.
 */
package es.galrobex.android.presentation.deeplink;

import android.content.Context;

import es.galrobex.android.presentation.ui.home_screen.HomeActivity;

public class DeepLinkLoyaltyCards {

    private Context mContext;

    public DeepLinkLoyaltyCards(Context context) {
        this.mContext = context;
    }

    public void requestLoyaltyCards() {
        mContext.startActivity(HomeActivity.buildIntent(mContext, 1));
    }
}
