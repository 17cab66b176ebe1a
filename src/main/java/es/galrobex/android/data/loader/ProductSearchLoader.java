/*
 * Runs a product search in the background and returns it as a ProductSearchResults built from the
 * search URL. It chooses the V2 template when configuration resolves it and V1 otherwise, adding
 * the query, a limit of 100, location and distance. For a non-empty query it then sends a tracking
 * request to "trackSearch" through a static executor shared by all instances. A non-null result is
 * kept so that later starts deliver it without another search.
 */
package es.galrobex.android.data.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import es.galrobex.android.data.helper.SerialExecutor;
import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.domain.entities.ProductSearchResults;
import es.galrobex.android.presentation.utils.BasicConfig;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.UrlBuilder;

import java.net.URLEncoder;
import java.util.concurrent.Executor;

public class ProductSearchLoader extends AsyncTaskLoader<ProductSearchResults> {

    private static final String TAG = "ProductSearchLoader";
    /**
     * All instances submit tracking requests to this one executor.
     */
    private static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    private String mQuery;
    private ProductSearchResults mResults;
    private Context mActivity;

    public ProductSearchLoader(Context context, String query) {
        super(context);
        mActivity = context;
        mQuery = query;
    }

    @Override
    public void onStartLoading() {
        // Only a non-null result counts as cached; after a failure the next start searches again.
        if (mResults != null){
            deliverResult(mResults);
        }else{
            forceLoad();
        }
    }

    @Override
    public void onStopLoading() {
        cancelLoad();
    }

    @Override
    public ProductSearchResults loadInBackground() {
        final String TEMPLATE_KEY_ENGINE_V2 = "productSearchListV2";
        final String TEMPLATE_KEY_ENGINE_V1 = "productSearchList";
        final int LIMIT = 100;

        UrlBuilder builder = new UrlBuilder(mActivity, TEMPLATE_KEY_ENGINE_V1);

        // Uses the V2 engine when its URL is configured
        try{
            // The resolved URL is discarded; if the lookup throws, the builder stays on the V1
            // template.
            BasicConfig.getInstance(mActivity).getRealUrlForKey(TEMPLATE_KEY_ENGINE_V2);
            builder = new UrlBuilder(mActivity, TEMPLATE_KEY_ENGINE_V2);
        }catch (Exception e) {
            // ignoring
        }

        builder.query(mQuery);
        builder.limit(LIMIT);
        builder.location().distance();


        // Getting product search list
        String url;
        try {
            url = builder.buildUrl();
            // Stored before tracking, so exceptions raised later in this block still return the
            // search results.
            mResults = new ProductSearchResults(url);

            // Tracking search
            if (mQuery != null && !mQuery.isEmpty()) {
                // Encodes the user's query as UTF-8 before it is added to the tracking URL.
                String encodedQuery = URLEncoder.encode(mQuery, "utf-8");
                url = new UrlBuilder(mActivity, "trackSearch").param("query", encodedQuery).param("userIdent", ConfigurationUtil.getUdid(getContext())).buildUrl();
                sendTrackingRequest(url);
            }
        } catch (Exception e){
            // Ignore exception
        }

        return mResults;
    }

    private void sendTrackingRequest(final String url) {
        // Tracking failures are printed here and never reach the loader's result.
        SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    WebHelper.sendRequest(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
