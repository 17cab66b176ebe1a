/*
 * Downloads a JSON document, builds a Store for each entry of its "stores" array into a Stores
 * object, and judges a cached Stores stale against the current location and the user's filter
 * settings.
 */
package de.zenrorix.android.helper;

import android.content.Context;

import de.zenrorix.android.models.Store;
import de.zenrorix.android.models.Stores;
import de.zenrorix.android.utils.Settings;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreHelper {

    final static String TAG = "StoreHelper";

    public final static String STORES = "stores";

    public static Stores getRemoteStores(Context ctx, String remoteUrl) throws HttpException {
        Stores stores = new Stores(ctx);

        JSONArray jsonStores;
        try {
            JSONObject jsonObject = WebHelper.getHttpJson(remoteUrl);
            jsonStores = jsonObject.getJSONArray(STORES);
        } catch (JSONException e) {
            // A JSON error on the top-level object is rethrown as an HttpException with the same
            // message.
            throw new HttpException(e.getMessage());

        }
        int l = jsonStores.length();
        for (int i = 0; i < l; i++) {
            try {
                // Unparseable entries are dropped silently.
                stores.add(new Store(ctx, jsonStores.getJSONObject(i)));
            } catch (JSONException ignored) {
            }
        }
        return stores;
    }

    public static boolean isOld(Context ctx, Stores stores) {
        // A null list short-circuits to true first; otherwise any differing location, filter
        // parameters or has-offers flag makes the data old.
        return (stores == null ||
                !stores.getDataLocation().equals(LocationHelper.getLocationParams()) ||
                !Settings.getInstance(ctx).getUserFilterSettings().equals(stores.getFilterParams()) ||
                !Settings.getInstance(ctx).getUserFilterHasOffers().equals(stores.getHasOffersFilter()));
    }
}
