/*
 * Loads the details of one store, given either its store id directly or a brochure id from which a
 * store is first resolved. When no store id is set, loadInBackground asks the storesV2 endpoint
 * for one store filtered by brochure and location, optionally with the sector filter, and takes
 * that store's id. It then loads the store details from a second URL built by getStoreUrl. An
 * empty lookup or an HttpException in either step yields null.
 */
package de.zenrorix.android.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import de.zenrorix.android.helper.StoreHelper;
import de.zenrorix.android.models.Store;
import de.zenrorix.android.models.Stores;
import de.zenrorix.android.utils.UrlBuilder;

import org.apache.http.HttpException;

public class StoreLoader extends AsyncTaskLoader<Store> {
    private final static String TAG = StoreLoader.class.getSimpleName();

    private int mStoreId;
    private String mLocationParams;
    private int mBrochureId;
    /**
     * Defaults to true, so the store id constructor keeps it and only the brochure constructor can
     * turn the sector filter off.
     */
    private boolean mWithFilter = true;

    public StoreLoader(Context context, int storeId, String locationParams) {
        super(context);
        mStoreId = storeId;
        mLocationParams = locationParams;
    }

    public StoreLoader(Context context, int brochureId, boolean withFilter, String locationParams) {
        super(context);
        mWithFilter = withFilter;
        mBrochureId = brochureId;
        mLocationParams = locationParams;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Store loadInBackground() {
        // Zero means no store id was given, as with the brochure constructor, which leaves the
        // field at its default. The resolved id is stored in mStoreId, so a later load skips this
        // lookup.
        if (mStoreId == 0) {
            UrlBuilder urlBuilder = new UrlBuilder("storesV2");

            if (mWithFilter) {
                urlBuilder.location(mLocationParams)
                          .distance()
                          .sectorFilter();
            } else {
                urlBuilder.location(mLocationParams)
                          .distance();
            }

            // Only the first store of the result is used, so a single store is requested.
            urlBuilder.limit(1);

            try {
                Stores stores = StoreHelper.getRemoteStores(getContext(), urlBuilder.brochureFilter(mBrochureId).buildUrl(getContext()));
                if (stores != null && !stores.isEmpty()) {
                    mStoreId = stores.get(0).getId();
                } else {
                    return null;
                }
            } catch (HttpException e) {
                return null;
            }
        }

        Store result = null;
        try {
            result = new Store(getContext(), getStoreUrl(mStoreId));
        } catch (HttpException ignored) {
            /** Do nothing */
        }
        return result;
    }

    private String getStoreUrl(int storeId) throws HttpException {
        String result;

        UrlBuilder builder = new UrlBuilder("storeDetails", String.valueOf(storeId));

        // Location params passed to the constructor take priority; otherwise location() is called
        // with no argument.
        if (mLocationParams != null) {
            builder.location(mLocationParams).distance();
        } else {
            builder.location().distance();
        }

        result = builder.buildUrl(getContext());

        return result;
    }
}
