/*
 * Loads a list of stores in the background, either from an id with a filter type or from a
 * free-text query that is first turned into a retailer id. With an id, loadInBackground builds a
 * "storesV2" request with location, distance, the matching filter and a 50-store limit, then
 * fetches it remotely. With only a query, the first pass starts an asynchronous search, switches
 * mType to the retailer filter and returns a Stores flagged as loading. publishSearchResult then
 * stores the found id in mId and calls forceLoad, so the next pass takes the id path.
 */
package es.galrobex.android.data.loader;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

import es.galrobex.android.data.helper.StoreHelper;
import es.galrobex.android.data.persistence.db.provider.SearchProvider;
import es.galrobex.android.domain.entities.Stores;
import es.galrobex.android.presentation.utils.UrlBuilder;

public class StoresLoader extends AsyncTaskLoader<Stores> implements SearchProvider.SearchListener
{
    /**
     * Upper bound passed to urlBuilder.limit, so a single request asks for at most 50 stores.
     */
    private static final int LOAD_LIMIT_STORES = 50;

    public interface StoresLoaderListener
    {
        void onStoresLoaded(Stores stores);
    }

    public static final int TYPE_BROCHURE_FILTER = 0;
    public static final int TYPE_RETAILER_FILTER = 1;
    public static final int TYPE_STORE_GROUP = 2;

    private int mType;
    private String mId = null;
    private Context mActivity;
    private String mQuery;

    /**
     * Sets neither id nor query, so loadInBackground takes neither branch and returns a new Stores
     * without any request.
     */
    public StoresLoader(Context context)
    {
        super(context);
    }

    public StoresLoader(Context context, int type, String id)
    {
        super(context);

        mActivity = context;
        mType = type;
        mId = id;
    }

    public StoresLoader(Context context, String query)
    {
        super(context);
        mActivity = context;
        mQuery = query;
    }

    /**
     * The provider reports back through publishSearchResult on this loader, not through a return
     * value.
     */
    private void getRetailerId(String query)
    {
        SearchProvider searchProvider = new SearchProvider(mActivity);
        searchProvider.getSearchCursor(mActivity, 2, query, this);
    }

    @Override
    public void onStartLoading()
    {
        // Forces a fresh load on every start instead of delivering a cached result.
        forceLoad();
    }

    @Override
    public void publishSearchResult(Cursor retailer)
    {
        // Only the first row is used. A non-null cursor is closed on both paths. An empty cursor
        // triggers no reload, so the loading Stores stays the last result delivered.
        if(retailer != null && retailer.getCount() > 0)
        {
            retailer.moveToFirst();
            mId = retailer.getString(retailer.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA));
            retailer.close();
            forceLoad();
        }
        else if(retailer != null)
        {
            retailer.close();
        }
    }

    @Override
    public void cancelSearchState()
    {

    }

    @Override
    public Stores loadInBackground()
    {
        UrlBuilder urlBuilder;
        Stores stores = new Stores(mActivity);

        if (mId != null)
        {
            urlBuilder = new UrlBuilder(mActivity, "storesV2");
            urlBuilder.location().distance();
            // TYPE_STORE_GROUP, or any other type, adds no filter, so the request is limited only
            // by location and distance.
            switch (mType)
            {
                case TYPE_RETAILER_FILTER:
                    urlBuilder.retailerFilter(mId);
                    break;
                case TYPE_BROCHURE_FILTER:
                    urlBuilder.brochureFilter(mId);
                    break;
            }

            urlBuilder.limit(LOAD_LIMIT_STORES);

            // Any failure while building the URL or fetching returns the Stores created above
            // instead of throwing out of the loader.
            try
            {
                String url = urlBuilder.buildUrl();
                stores = StoreHelper.getRemoteStores(mActivity, url);
            }
            catch (Exception e)
            {
            }
        }
        else if (mQuery != null)
        {
            // The retailer id is resolved asynchronously; publishSearchResult reloads once it is known
            mType = TYPE_RETAILER_FILTER;
            getRetailerId(mQuery);
            stores.setIsLoading(true);
        }

        return stores;
    }
}
