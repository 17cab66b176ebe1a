/*
 * Loads mall brochures page by page in the background, building a URL from the "mallBrochuresGet"
 * template with the mall id, limit, offset and location parameters. The paging counters are static
 * and shared by all instances, and callers advance or reset them through updateOffset and
 * resetOffset. loadInBackground fetches only when offset is zero or has moved since the last
 * fetch. It then either merges new brochures into the existing collection by id or replaces it. A
 * cached result is reused only in replace mode and only while BrochureHelper does not report it as
 * old.
 */
package es.galrobex.android.data.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import es.galrobex.android.data.helper.BrochureHelper;
import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.Brochures;
import es.galrobex.android.domain.exceptions.HttpException;
import es.galrobex.android.presentation.utils.BasicConfig;
import es.galrobex.android.presentation.utils.DeviceScreenManager;

import java.util.ArrayList;
import java.util.HashMap;

public class MallBrochuresLoader extends AsyncTaskLoader<Brochures> {

    private static final String TAG = "MallBrochuresLoader";
    private static final int SMALL_MALLS_LIMIT = 30;
    /**
     * Page size for screens larger than large; 30 is used otherwise.
     */
    private static final int LARGE_MALLS_LIMIT = 50;

    private Context mActivity;

    private Brochures mBrochures;
    private String mMallId;
    private String mLocationParams;
    private boolean mKeepPrevious;
    private static int limit = SMALL_MALLS_LIMIT;
    private static int offset = 0;
    private static int previousOffset = 0;

    /**
     * Leaves mall id, location and activity unset, so a fetch from this instance builds its URL
     * from null values.
     */
    public MallBrochuresLoader(Context context) {
        super(context);
    }

    public MallBrochuresLoader(Context context, String mallId, String locationParams, boolean keepPrevious, Brochures brochures) {
        super(context);
        mActivity = context;
        mMallId = mallId;
        mLocationParams = locationParams;
        mKeepPrevious = keepPrevious;
        // keepPrevious selects merge mode with the given brochures as the base; otherwise paging
        // restarts at offset 0.
        if (keepPrevious) mBrochures = brochures;
        else resetOffset(true);

        setLimitFromScreenSize(mActivity);
    }

    @Override
    public void onStartLoading() {
        // Stale or merge-mode data always triggers a fresh load.
        if (!mKeepPrevious && mBrochures != null && !BrochureHelper.isOld(mActivity, mBrochures)){
            deliverResult(mBrochures);
        }else{
            forceLoad();
        }
    }

    @Override
    public void onStopLoading() {
        cancelLoad();
    }

    private Brochures getBrochures() throws HttpException {
        final String BASE_TEMPLATE_KEY = "mallBrochuresGet";
        final String MALL_ID = "mallId";

        try{
            BasicConfig config  = BasicConfig.getInstance(getContext());

            // Generating map
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(MALL_ID, mMallId);

            String templateUrl = config.getTemplateUrlForKey(BASE_TEMPLATE_KEY, params);

            templateUrl = templateUrl + "&limit=" + limit;

            templateUrl = templateUrl + "&offset=" + offset;

            // Adding location
            templateUrl = templateUrl +  "&" + mLocationParams;

            return new Brochures(mActivity, templateUrl, "list");

        } catch (Exception e) {
            // Errors are turned into null; the loader handles null as "no new brochures".
            return null;
        }
    }

    public static int getOffset(){
        return offset;
    }

    public static void updateOffset(){
        previousOffset = offset;
        offset = previousOffset + limit;
    }

    public static void resetOffset(boolean forceReset){
        if (forceReset)  {
            previousOffset = 0;
            offset = 0;
        } else if (previousOffset == 0) offset = 0;
    }

    private static void setLimit(int limit) {
        MallBrochuresLoader.limit = limit;
    }

    private void setLimitFromScreenSize(Context context) {
        if (DeviceScreenManager.isGreaterThanLargeScreen(context)) setLimit(LARGE_MALLS_LIMIT);
    }

    @Override
    public Brochures loadInBackground() {
        // Same gate as the other paged loaders: zero offset always fetches, and a repeated
        // non-zero offset returns the cache unchanged.
        if (offset == 0 || previousOffset != offset) {
            previousOffset = offset;
            Brochures brochures;
            try {
                brochures = getBrochures();

                // In keep mode with no base collection, control falls to the replace branch, so
                // the fetched page becomes the result.
                if (mKeepPrevious && mBrochures != null){
                    ArrayList<String> entriesIds = new ArrayList<String>();
                    for (int i = 0; i < mBrochures.size(); i++) {
                        // Collects existing ids so that overlapping pages add nothing twice.
                        entriesIds.add(mBrochures.getBrochureId(i));
                    }
                    // A failed request yields no new brochures
                    for (int i = 0, size = brochures == null ? 0 : brochures.size(); i < size; i++) {
                        Brochure newBrochure = brochures.valueAt(i);
                        if ((newBrochure != null) && !entriesIds.contains(newBrochure.getBrochureId())) mBrochures.addBrochure(newBrochure);
                    }
                } else mBrochures = brochures;
            } catch (HttpException e) {
                // Ignore
            }
        }

        return mBrochures;
    }
}
