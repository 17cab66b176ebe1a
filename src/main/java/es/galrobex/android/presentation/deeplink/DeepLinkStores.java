/*
 * Opens HomeActivity through the same buildIntent(context, 2) call that DeepLinkSectorMap uses,
 * without reading anything from the link.
 */
package es.galrobex.android.presentation.deeplink;

import android.content.Context;

import es.galrobex.android.presentation.ui.home_screen.HomeActivity;
import es.galrobex.android.presentation.utils.LogUtil;

public class DeepLinkStores {

    private Context mContext;

    public DeepLinkStores(Context context) {
        LogUtil.deepLink("Deep link stores");
        mContext = context;
    }

    public void requestStores() {
        mContext.startActivity(HomeActivity.buildIntent(mContext, 2));
    }
}
