/*
 * Handles a sector-map deep link. The constructor extracts the sector id, saves it as the user's
 * filter setting and broadcasts a local filter-change intent. requestSectorMap then opens
 * HomeActivity with argument 2, so the filter is already stored before navigation.
 */
package es.galrobex.android.presentation.deeplink;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import es.galrobex.android.presentation.ui.home_screen.HomeActivity;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.LogUtil;

public class DeepLinkSectorMap {

    private static final String MESSAGE = "FilterActivity";
    private static final String FILTER_CUSTOM_INTENT = "custom-intent";

    private Context mContext;

    public DeepLinkSectorMap(Context context, String query) {
        mContext = context;
        String sectorId = getSectorIdFromDeepLink(query);
        setFilter(sectorId);
        LogUtil.deepLink("Deep link sector map: ");
    }


    private String clearDeepLink(String query) {
        if (query.contains("#")) {
            query = query.split("#")[0];
        }
        if (query.contains("?")) {
            query = query.split("\\?")[0];
        }
        return query;
    }

    private String getSectorIdFromDeepLink(String query) {
        // '{host}/madrid/centro/filiales-s-moda#3' is cut to its path and split on 'filiales-s-',
        // giving 'moda'. Without that marker, index 1 throws ArrayIndexOutOfBoundsException.
        return clearDeepLink(query).split(DeepLinkTranslations.getStoresPath(mContext) + "-s-")[1];
    }

    private void goToSectorMap() {
        mContext.startActivity(HomeActivity.buildIntent(mContext, 2));
    }

    private void setFilter(String filter) {
        ConfigurationUtil.setUserFilterSettings(mContext, filter);
        // Receivers registered with LocalBroadcastManager for 'custom-intent' get the extra
        // FilterActivity=true.
        Intent intent = new Intent(FILTER_CUSTOM_INTENT);
        intent.putExtra(MESSAGE, true);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public void requestSectorMap() {
        goToSectorMap();
    }
}
