/*
 * Runs a product search in the background and returns the raw JSON response. It prefers the
 * "productSearchListV2" URL template when configuration can resolve it and falls back to
 * "productSearchList" otherwise, adding the query, a limit of 30, location and distance. After the
 * search, a non-empty query is also reported to the "trackSearch" endpoint through a static
 * executor shared by all instances. A non-null result is kept and delivered again on later starts.
 */
package es.galrobex.android.data.loader;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import es.galrobex.android.data.helper.SerialExecutor;
import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.presentation.utils.BasicConfig;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.UrlBuilder;

import java.net.URLEncoder;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public class ProductSearchJsonLoader extends AsyncTaskLoader<JSONObject> {

    private static final String TAG = "ProductSearchJsonLoader";
    /**
     * A single executor for tracking requests, shared by every instance of this loader.
     */
    private static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    private String mQuery;
    private JSONObject mResult;
    private Context mActivity;

    public ProductSearchJsonLoader(Context context, String query) {
        super(context);
        mActivity = context;
        mQuery = query;
    }

    @Override
    public void onStartLoading() {
        // A null result from a failed search is not reused, so each start searches again.
        if (mResult != null){
            deliverResult(mResult);
        }else{
            forceLoad();
        }
    }

    @Override
    public void onStopLoading() {
        cancelLoad();
    }

    /**
     * Logs any failure and returns null, so callers get either the parsed response or null.
     */
    public JSONObject getRemoteProductSearchResults(String url) {

        JSONObject response;
        try {
            response = WebHelper.getHttpJson(url);
        } catch (Exception e) {
            Log.e(TAG, "There was a JSON parsing error", e);
            return null;
        }
        return response;
    }

    @Override
    public JSONObject loadInBackground() {
        final String TEMPLATE_KEY_ENGINE_V2 = "productSearchListV2";
        final String TEMPLATE_KEY_ENGINE_V1 = "productSearchList";
        final int LIMIT = 30;

        UrlBuilder builder = new UrlBuilder(mActivity, TEMPLATE_KEY_ENGINE_V1);

        // Uses the V2 engine when its URL is configured
        try{
            // Used only as a check: if the V2 key cannot be resolved this throws, and the builder
            // stays on V1.
            BasicConfig.getInstance(mActivity).getRealUrlForKey(TEMPLATE_KEY_ENGINE_V2);
            builder = new UrlBuilder(mActivity, TEMPLATE_KEY_ENGINE_V2);
        }catch (Exception e) {
            // ignoring
        }

        builder.query(mQuery);
        builder.limit(LIMIT);
        // Location and distance parameters are added without explicit arguments.
        builder.location().distance();


        // Getting product search list
        String url;
        try {
            url = builder.buildUrl();
            // Set before tracking, so a failure while building the tracking URL still leaves the
            // search result in place.
            mResult = getRemoteProductSearchResults(url);

            // Tracking search
            if (mQuery != null && !mQuery.isEmpty()) {
                // The query is URL-encoded as UTF-8 before being passed as a parameter.
                String encodedQuery = URLEncoder.encode(mQuery, "utf-8");
                url = new UrlBuilder(mActivity, "trackSearch").param("query", encodedQuery).param("userIdent", ConfigurationUtil.getUdid(getContext())).buildUrl();
                // Tracking runs only for a non-empty query, and it runs after the search result
                // has been stored.
                sendTrackingRequest(url);
            }

        } catch (Exception e){
            // Ignore exception
        }

        return mResult;
    }

    private void sendTrackingRequest(final String url) {
        // Errors inside the task are only printed, so a failed tracking call never affects the
        // returned result.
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
