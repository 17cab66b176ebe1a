/*
 * Runs a product search with a query taken from the deep link path. It opens the product-search
 * viewer when results arrive and falls back to the home screen otherwise. The constructor parses
 * the query and campaign id, requestProductSearch sends the search with the user's coordinates,
 * and the class itself receives the Retrofit callback. A response counts only if searchTerm.type
 * is "product" and resultBrochures is non-empty. Both outcomes send an internal "end_onboarding"
 * event and a Firebase event before starting an activity.
 */
package es.galrobex.android.presentation.deeplink;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import es.galrobex.android.data.api.ApiClient;
import es.galrobex.android.domain.entities.Event;
import es.galrobex.android.presentation.ui.home_screen.HomeActivity;
import es.galrobex.android.presentation.ui.viewer.ViewerSearchProductActivity;
import es.galrobex.android.presentation.utils.BasicConfig;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.UserLocationUtil;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeepLinkProductSearch implements Callback<JsonElement> {
    private static final String TYPE_PRODUCT = "product";
    /**
     * Kept as strings because they are passed straight into the search request.
     */
    private static final String MAX_DISTANCE = "25.0";
    private static final String LIMIT = "30";

    private Context mContext;
    private String mQuery;
    /**
     * Set by isValidResponse and read later by manageResponse, which hands the whole JSON on to
     * the viewer as a string.
     */
    private JsonObject mData;
    private String mCampaignId;

    public DeepLinkProductSearch(Context context, String deepLink) {
        mContext = context;
        mQuery = getQueryFromDeepLink(deepLink);
        mCampaignId = getCampaignIdFromDeepLink(deepLink);
    }

    public void requestProductSearch() {
        String latitude = String.valueOf(UserLocationUtil.getUserLocation(mContext).getLatitude());
        String longitude = String.valueOf(UserLocationUtil.getUserLocation(mContext).getLongitude());
        ApiClient.getApi()
                .getSearchResults(mQuery, LIMIT, MAX_DISTANCE, latitude, longitude)
                .enqueue(this);
    }

    @Override
    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
        // If response is ok go to viewer search product
        if (response != null && isValidResponse(response.body()))
            manageResponse();
            // Else go to home
        else onFailure();
    }

    /**
     * A null body makes getAsJsonObject throw. Like a non-object body or a searchTerm without a
     * type, that lands in the catch and leaves valid false.
     */
    private boolean isValidResponse(JsonElement response) {
        boolean valid = false;
        try {
            mData = response.getAsJsonObject();
            if (mData != null) {
                if (mData.has("searchTerm")
                        && mData.get("searchTerm").getAsJsonObject().get("type").getAsString().equals(TYPE_PRODUCT)) {
                    if (mData.has("resultBrochures") && mData.getAsJsonArray("resultBrochures").size() > 0)
                        valid = true;
                }
            }
        }
        catch (Exception ignored) {
        }
        return valid;
    }

    private void manageResponse() {
        // BasicConfig is loaded on a background thread. Only when it returns are the events sent
        // and the viewer started, in onPostExecute on the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                BasicConfig.getInstance(mContext);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Send end onboarding event
                ArrayList<String> params = new ArrayList<>();
                params.add(ConfigurationUtil.getAdid(mContext));
                Event.sendInternal(mContext, "end_onboarding", "onboarding", params);
                // Send firebase event
                Event.sendFirebase(mContext, "deeplink_action_executed");
                // The viewer gets the query, the "product" type, the full response JSON, true, and
                // the campaign id, which may be null.
                Intent intent = ViewerSearchProductActivity.buildIntent(mContext, mQuery, TYPE_PRODUCT, mData
                        .toString(), true, mCampaignId);
                mContext.startActivity(intent);
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    /**
     * Shared fallback for an invalid response and for a failed call. It reports
     * "deeplink_action_failed" and opens the home screen.
     */
    private void onFailure() {
        ArrayList<String> params = new ArrayList<>();
        params.add(ConfigurationUtil.getAdid(mContext));
        Event.sendInternal(mContext, "end_onboarding", "onboarding", params);
        // Send firebase event
        Event.sendFirebase(mContext, "deeplink_action_failed");

        Intent intent = HomeActivity.buildIntent(mContext);
        mContext.startActivity(intent);
    }

    /**
     * Retrofit calls this on network errors or when the request cannot be built. That takes the
     * same home-screen fallback.
     */
    @Override
    public void onFailure(Call<JsonElement> call, Throwable t) {
        onFailure();
    }

    private String getQueryFromDeepLink(String deepLink) {
        String query = null;
        if (deepLink.contains("#"))
            deepLink = deepLink.split("#")[0];
        if (deepLink.contains("?"))
            deepLink = deepLink.split("\\?")[0];
        String productSearchPath = DeepLinkTranslations.getOffersPath(mContext);
        if (deepLink.contains(productSearchPath)) {
            String[] parts = deepLink.split(productSearchPath + "/");
            if (parts.length > 1)
                query = parts[1];
        }
        return query;
    }

    /**
     * For "...braze_id=7&x=1" this returns "7". It returns null when there is no braze_id.
     */
    private String getCampaignIdFromDeepLink(String deepLink) {
        String campaignId = null;
        if (deepLink.contains("braze_id=")) {
            campaignId = deepLink.split("braze_id=")[1];
            if (campaignId.contains("&"))
                campaignId = campaignId.split("&")[0];
        }
        return campaignId;
    }
}
