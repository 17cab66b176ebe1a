package es.galrobex.android.data.helper;

import android.content.Context;

import es.galrobex.android.domain.entities.Stores;

/**
 * Reads the stores of a mall from the REST API (the "list" array of the mallStoresGet answer).
 */
public class MallStoreHelper {

    public final static String STORES = "list";

    public static Stores getRemoteStores(Context ctx, String remoteUrl) throws Exception {
        return StoreHelper.getRemoteStores(ctx, remoteUrl, STORES);
    }

    public static boolean isOld(Context ctx, Stores stores) {
        return StoreHelper.isOld(ctx, stores);
    }
}
