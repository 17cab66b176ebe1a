/*
 * Loads a mall's stores page by page, building a URL from the "mallStoresGet" template with the
 * mall's id, limit, offset and location parameters, and fetching through MallStoreHelper. As in
 * the other paged loaders, the paging counters are static and shared, and MallStoresScroller
 * advances them before a restart. loadInBackground fetches only when offset is zero or has
 * changed. The new stores are then either appended by id to the previous list or replace it. A
 * cached list is reused only in replace mode and only while MallStoreHelper does not mark it old.
 */
package es.galrobex.android.data.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import es.galrobex.android.data.helper.MallStoreHelper;
import es.galrobex.android.data.jsonmodel.Mall;
import es.galrobex.android.domain.entities.Store;
import es.galrobex.android.domain.entities.Stores;
import es.galrobex.android.presentation.utils.BasicConfig;
import es.galrobex.android.presentation.utils.DeviceScreenManager;

import java.util.ArrayList;
import java.util.HashMap;

public class MallStoresLoader extends AsyncTaskLoader<Stores> {

    private static final String TAG = "MallStoresLoader";
    private static final int SMALL_MALLS_LIMIT = 30;
    private static final int LARGE_MALLS_LIMIT = 50;

    public Context context;

    private Stores mStores;

    private Mall mMall;
    private String mLocationParams;
    private boolean mKeepPrevious;

    /**
     * Starts at 30; setLimitFromScreenSize raises it to 50 on screens larger than large, and
     * nothing here lowers it again.
     */
    private static int limit = SMALL_MALLS_LIMIT;
    private static int offset = 0;
    private static int previousOffset = 0;

    /**
     * Leaves the mall unset, so getStores on this instance returns null.
     */
    public MallStoresLoader(Context context) {
        super(context);
    }

    public MallStoresLoader(Context context, Mall mall, String locationParams, boolean keepPrevious, Stores previousStores) {
        super(context);
        this.context = context;
        mMall = mall;
        mLocationParams = locationParams;
        mKeepPrevious = keepPrevious;

        // In keep mode previousStores becomes the list that later pages extend; otherwise paging
        // restarts at offset 0.
        if (keepPrevious) mStores = previousStores;
        else resetOffset(true);

        setLimitFromScreenSize(this.context);
    }

    @Override
    public void onStartLoading() {
        // In merge mode, or when the cache is old, a fresh load is forced.
        if (!mKeepPrevious && mStores != null && !MallStoreHelper.isOld(context, mStores)){
            deliverResult(mStores);
        }else{
            forceLoad();
        }
    }

    public static int getOffset(){
        return offset;
    }

    public static void updateOffset(){
        previousOffset = offset;
        offset = previousOffset + limit;
    }

    /**
     * With forceReset false, offset is zeroed only while previousOffset is 0.
     */
    public static void resetOffset(boolean forceReset){
        if (forceReset)  {
            previousOffset = 0;
            offset = 0;
        } else if (previousOffset == 0) offset = 0;
    }

    private static void setLimit(int limit) {
        MallStoresLoader.limit = limit;
    }

    private void setLimitFromScreenSize(Context context) {
        if (DeviceScreenManager.isGreaterThanLargeScreen(context)) setLimit(LARGE_MALLS_LIMIT);
    }

    public Stores getStores(){
        // Without a mall there is no id for the URL, so no request is made.
        if (mMall == null) return null;


        final String BASE_TEMPLATE_KEY = "mallStoresGet";
        final String MALL_ID = "mallId";

        try{
            String mallId = mMall.getId();

            BasicConfig config  = BasicConfig.getInstance(getContext());

            // Generating map
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(MALL_ID, mallId);

            String templateUrl = config.getTemplateUrlForKey(BASE_TEMPLATE_KEY, params);

            templateUrl = templateUrl + "&limit=" + limit;

            // Example: with limit 30 after one updateOffset, this appends "&limit=30&offset=30".
            templateUrl = templateUrl + "&offset=" + offset;

            // Adding location
            templateUrl = templateUrl +  "&" + mLocationParams;

            return MallStoreHelper.getRemoteStores(this.context, templateUrl);

        } catch (Exception e) {
            // Any failure, including configuration lookup, is returned as null.
            return null;
        }
    }


    @Override
    public Stores loadInBackground() {
        if (offset == 0 || previousOffset != offset) {
            // Set before fetching so that a second load at the same offset does not repeat the
            // request, even if this one fails.
            previousOffset = offset;
            Stores stores = getStores();

            if (mKeepPrevious && mStores != null) {
                ArrayList<String> entriesIds = new ArrayList<String>();
                for (int i = 0; i < mStores.size(); i++) {
                    entriesIds.add(mStores.get(i).getId());
                }
                // A failed request yields no new stores
                for (int i = 0, size = stores == null ? 0 : stores.size(); i < size; i++) {
                    Store newStore = stores.get(i);
                    // Only stores whose id is not already listed are appended to the existing
                    // list.
                    if ((newStore != null) && !entriesIds.contains(newStore.getId())) mStores.add(newStore);
                }
            } else mStores = stores;
        }

        return mStores;
    }



}
