/*
 * Fetches the brochure list for one brochure's last page, using the "brochureLastPage" URL
 * template with the location parameters and brochure id, and keeps the result so that later starts
 * reuse it. Fetch errors are swallowed and produce a null result.
 */
package es.galrobex.android.data.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import es.galrobex.android.data.helper.BrochureHelper;
import es.galrobex.android.domain.entities.LastPageBrochures;
import es.galrobex.android.presentation.utils.UrlBuilder;

public class LastPageLoader extends AsyncTaskLoader<LastPageBrochures> {

    private static final String TAG = "LastPageLoader";

    private String mBrochureId;
    private LastPageBrochures mBrochures;
    private Context mActivity;
    private String mLocationParams;

    public LastPageLoader(Context context, String brochureId, String locationParams) {
        super(context);
        mActivity = context;
        mBrochureId = brochureId;
        mLocationParams = locationParams;
    }

    @Override
    public void onStartLoading() {
        // A null result from a failed fetch is not treated as cached, so each start tries again.
        if (mBrochures != null){
            deliverResult(mBrochures);
        }else{
            forceLoad();
        }
    }

    @Override
    public LastPageBrochures loadInBackground() {
        final String TEMPLATE_KEY = "brochureLastPage";
        final String BROCHURE_ID_KEY = "brochureId";

        // Building URL
        UrlBuilder builder = new UrlBuilder(mActivity, TEMPLATE_KEY);
        builder.location(mLocationParams).param(BROCHURE_ID_KEY, mBrochureId);

        // Getting brochures
        LastPageBrochures result = null;
        // Errors from URL building or the helper leave result null, and that null is also saved as
        // the cache.
        try{
            String url = builder.buildUrl();
            result = BrochureHelper.getSectorBrochureList(mActivity, getContext().getResources(), url);
        } catch (Exception e){
            // Ignore
        }

        // Saving result
        mBrochures = result;

        return result;
    }


}
