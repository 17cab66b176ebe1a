/*
 * Loads up to 50 stores near the current location, optionally filtered by brochure or retailer.
 * The filter comes from the type and id constructor, or from a retailer query. loadInBackground
 * first resolves that query to a retailer id through the store search suggestion content provider.
 * An HttpException while fetching the stores yields null.
 */
package de.zenrorix.android.loader;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import de.zenrorix.android.helper.StoreHelper;
import de.zenrorix.android.models.Stores;
import de.zenrorix.android.provider.SearchProvider;
import de.zenrorix.android.utils.UrlBuilder;

import org.apache.http.HttpException;

public class StoresLoader extends AsyncTaskLoader<Stores> {

    /**
     * Left unset, mType is 0, which equals TYPE_BROCHURE_FILTER. The no-argument constructor
     * therefore applies a brochure filter with id 0.
     */
    private int mType;
    private int mId;
    private String mQuery;

    public static final int TYPE_BROCHURE_FILTER = 0;
    public static final int TYPE_RETAILER_FILTER = 1;
    public static final int TYPE_STORE_GROUP = 2;

    public StoresLoader(Context context) {
        super(context);
    }

    public StoresLoader(Context context, int type, int id) {
        super(context);
        mType = type;
        mId = id;
    }

    public StoresLoader(Context context, String retailerQuery) {
        super(context);
        mQuery = retailerQuery;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Stores loadInBackground() {

        if (mQuery != null) {
            // first find the matching retailer id for the entered query
            mType = TYPE_RETAILER_FILTER;
            mId = getRetailerId(mQuery);
        }

        UrlBuilder urlBuilder = new UrlBuilder("storesV2");
        urlBuilder.location().distance();

        // TYPE_STORE_GROUP and any other value match no case, so the request carries only location
        // and distance.
        switch (mType) {
            case TYPE_BROCHURE_FILTER:
                urlBuilder.brochureFilter(mId);
                break;
            case TYPE_RETAILER_FILTER:
                urlBuilder.retailerFilter(mId);
                break;
        }

        Stores stores;
        urlBuilder.limit(50);
        try {
            stores = StoreHelper.getRemoteStores(getContext(), urlBuilder.buildUrl(getContext()));
        } catch (HttpException e) {
            e.printStackTrace();
            stores = null;
        }
        return stores;
    }

    /**
     * Queries the store search suggestions, passing the query as the only selection argument, and
     * reads the first row's intent data column as an int. Returns 0 when the cursor is null or
     * empty, and that 0 is then used as the retailer filter id.
     */
    private int getRetailerId(String query) {
        int result = 0;

        String authority = SearchProvider.AUTHORITY;
        String contentUri = "content://" + authority + "/store_search/search_suggest_query";
        Uri queryUri = Uri.parse(contentUri);
        ContentResolver resolver = getContext().getContentResolver();
        Cursor retailerCursor = resolver.query(queryUri, null, null, new String[]{query}, null);

        // The cursor is closed in both branches where it is not null, whether or not it had rows.
        if (retailerCursor != null && retailerCursor.getCount() > 0) {

            retailerCursor.moveToFirst();
            result = retailerCursor.getInt(retailerCursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA));

            retailerCursor.close();
        } else if (retailerCursor != null) {
            retailerCursor.close();
        }

        return result;
    }
}
