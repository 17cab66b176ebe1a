package es.galrobex.android.data.helper;

import android.content.Context;

import es.galrobex.android.domain.entities.Store;
import es.galrobex.android.domain.entities.Stores;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.UserLocationUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads store lists from the REST API (the "stores" array of the storesV2 answer).
 */
public class StoreHelper {

    public final static String STORES = "stores";

    public static Stores getRemoteStores(Context ctx, String remoteUrl) throws Exception {
        return getRemoteStores(ctx, remoteUrl, STORES);
    }

    /**
     * Reads the stores of the array under arrayKey. An entry that fails to parse is skipped, so
     * the result can be shorter than the array. A missing array or an unreadable answer throws.
     */
    static Stores getRemoteStores(Context ctx, String remoteUrl, String arrayKey) throws Exception {
        Stores stores = new Stores(ctx);
        JSONObject jsonObject = WebHelper.getHttpJson(remoteUrl);
        if (jsonObject == null) {
            throw new JSONException("No answer from " + remoteUrl);
        }
        JSONArray jsonStores = jsonObject.getJSONArray(arrayKey);
        for (int i = 0; i < jsonStores.length(); i++) {
            try {
                stores.add(new Store(ctx, jsonStores.getJSONObject(i)));
            } catch (Exception ignored) {
            }
        }
        return stores;
    }

    /**
     * Stores are out of date if null, fetched for another location, or if the user's sector
     * filter or has-offers setting changed since.
     */
    public static boolean isOld(Context ctx, Stores stores) {
        return stores == null
                || !UserLocationUtil.getUserLocation(ctx).getUrlCoordinatesParams().equals(stores.getDataLocation())
                || !ConfigurationUtil.getUserFilterSettings(ctx).equals(stores.getFilterParams())
                || !ConfigurationUtil.getUserFilterHasOffers().equals(stores.getHasOffersFilter());
    }
}
