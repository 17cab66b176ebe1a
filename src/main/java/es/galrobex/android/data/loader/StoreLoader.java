/*
 * Loads the details of one store in the background. When no store id is given, it first asks the
 * "storesV2" endpoint for a single store matching the brochure, location, distance and,
 * optionally, a sector filter, and uses that store's id. The details are then built from a
 * "storeDetails" URL. Every start forces a new load, and any failure gives null.
 */
package es.galrobex.android.data.loader;

import android.content.Context;
import android.text.TextUtils;

import androidx.loader.content.AsyncTaskLoader;

import es.galrobex.android.data.helper.StoreHelper;
import es.galrobex.android.domain.entities.Store;
import es.galrobex.android.presentation.utils.UrlBuilder;

import java.util.ArrayList;

public class StoreLoader extends AsyncTaskLoader<Store> {

    public Context context;

    /**
     * Defaults to true, so the sector filter also applies when the store-id constructor is given
     * an empty id.
     */
    private boolean mWithFilter = true;
    private String mStoreId;
    private String mBrochureId;
    private String mLocationParams;

    public StoreLoader(Context context, String storeId, String locationParams) {
        super(context);
        this.context = context;
        mStoreId = storeId;
        mLocationParams = locationParams;
    }

    /**
     * Brochure mode: the store id is looked up at load time; withFilter controls whether the
     * sector filter is added.
     */
    public StoreLoader(Context context, String brochureId, boolean withFilter, String locationParams) {
        super(context);
        this.context = context;
        mWithFilter = withFilter;
        mBrochureId = brochureId;
        mLocationParams = locationParams;
    }

    @Override
    public void onStartLoading() {
        // No result is cached, so each start repeats the network requests.
        forceLoad();
    }

    @Override
    public Store loadInBackground() {

        // Getting store id
        if (TextUtils.isEmpty(mStoreId)) {
            UrlBuilder builder = new UrlBuilder(context, "storesV2");

            if (mWithFilter) builder.location(mLocationParams).distance().sectorFilter();
            else builder.location(mLocationParams).distance();

            // Only one store is requested, and only the first one returned is used.
            builder.limit(1);

            try {
                String url = builder.brochureFilter(mBrochureId).buildUrl();
                ArrayList<Store> stores = StoreHelper.getRemoteStores(context, url);
                if (stores == null || stores.isEmpty()) return null;

                // Saved in the field, so later loads of this instance skip the lookup and go
                // straight to details.
                mStoreId = stores.get(0).getId();

            } catch (Exception e) {
                // Without a store id no details request can be made.
                return null;
            }
        }

        // If the lookup threw, null was already returned and no details request is made.
        try {
            String url = getStoreUrl(mStoreId);
            return new Store(context, url);
        } catch (Exception e){
           return null;
        }
    }

    private String getStoreUrl(String storeId) throws Exception{
        final String NEW_TEMPLATE_KEY = "storeDetails";
        String url;
        UrlBuilder builder = new UrlBuilder(context, NEW_TEMPLATE_KEY, storeId);
        // Explicit location parameters are used when present; otherwise the builder adds its own
        // location.
        if (mLocationParams != null) builder.location(mLocationParams).distance();
        else builder.location().distance();

        url = builder.buildUrl();
        return url;
    }

}
