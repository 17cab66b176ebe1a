/*
 * Opens the home screen by passing 4 to HomeActivity.buildIntent, using the context given at
 * construction, and logs the deep link when an instance is created.
 */
package es.galrobex.android.presentation.deeplink;

import android.content.Context;

import es.galrobex.android.presentation.ui.home_screen.HomeActivity;
import es.galrobex.android.presentation.utils.LogUtil;

public class DeepLinkFavourites {
    private Context mContext;

    public DeepLinkFavourites(Context context) {
        LogUtil.deepLink("Deep link favourites");
        mContext = context;
    }

    public void requestFavourites() {
        goToFavourites();
    }

    private void goToFavourites() {
        mContext.startActivity(HomeActivity.buildIntent(mContext, 4));
    }
}
