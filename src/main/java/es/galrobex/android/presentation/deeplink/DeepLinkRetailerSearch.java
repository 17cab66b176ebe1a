/*
 * Handles a retailer-search deep link. The constructor pulls the retailer term and campaign id
 * from the link and, when an add_favourite parameter is present, registers that favourite through
 * the API. requestSearchResults then fetches search results, and a valid retailer result triggers
 * a background BasicConfig load. The favourite step and the search step each set a flag, and
 * goToRetailerSearchViewer opens the viewer only when both are set, so whichever step finishes
 * last starts it. A failed or invalid search does not wait and opens HomeActivity instead.
 */
package es.galrobex.android.presentation.deeplink;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import es.galrobex.android.data.api.ApiClient;
import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.Event;
import es.galrobex.android.domain.entities.GoogleAnalyticsEvent;
import es.galrobex.android.domain.entities.UtilFavourites;
import es.galrobex.android.presentation.ui.home_screen.HomeActivity;
import es.galrobex.android.presentation.ui.viewer.ViewerSearchRetailerActivity;
import es.galrobex.android.presentation.utils.BasicConfig;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.LogUtil;
import es.galrobex.android.presentation.utils.UserLocationUtil;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeepLinkRetailerSearch implements Callback<JsonElement> {

    private static final String MAX_DISTANCE = "25.0";
    private static final String LIMIT = "30";
    /**
     * Query parameter whose value is taken as the retailer id to register as a favourite.
     */
    private static final String PARAM_ADD_FAVOURITE = "add_favourite";

    private Context mContext;
    private String mQuery;
    private String mRetailerId;
    private String mCampaignId;
    private String mBrochureId;

    private JsonObject mData;

    /**
     * Completion flags for the two asynchronous steps. The constructor sets the favourite flag at
     * once when no favourite is requested; otherwise only a favourite callback sets it.
     */
    private boolean mHasFavouritesManagementFinished = false;
    private boolean mIsRetailerSearchDone = false;

    public DeepLinkRetailerSearch(Context context, String query) {
        mContext = context;
        mQuery = getQueryFromDeepLink(query);
        mCampaignId = getCampaignIdFromDeepLink(query);
        LogUtil.deepLink("Deep link query: " + mQuery);
        // shouldBeAddedToFavourites also stores mRetailerId, so it must run before addFavourite,
        // which sends that id.
        if (shouldBeAddedToFavourites(query)) {
            addFavourite();
        } else {
            mHasFavouritesManagementFinished = true;
        }
    }

    private void addFavourite() {
        if (mQuery != null) {
            String latitude = String.valueOf(UserLocationUtil.getUserLocation(mContext).getLatitude());
            String longitude = String.valueOf(UserLocationUtil.getUserLocation(mContext).getLongitude());

            ApiClient.getApi().registerFavourite(
                    ConfigurationUtil.getUdid(mContext),
                    mRetailerId,
                    latitude,
                    longitude
            ).enqueue(new Callback<JsonElement>() {
                @Override
                public void onFailure(Call<JsonElement> call, Throwable throwable) {
                    LogUtil.deepLink("Favourite failed");
                    // A failed registration still lets the viewer open once the search is done.
                    mHasFavouritesManagementFinished = true;
                    goToRetailerSearchViewer();
                }

                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    LogUtil.deepLink("Favourite added");
                    JsonObject body = response.body() != null ? response.body().getAsJsonObject() : null;
                    if (body != null && body.has("subject")) {
                        String retailerName = body.get("subject").getAsString();
                        LogUtil.deepLink("Local favourite added: " + retailerName);
                        addLocalFavourite(retailerName);
                    }
                    mHasFavouritesManagementFinished = true;
                    goToRetailerSearchViewer();
                }
            });
        }
    }

    /**
     * Records the favourite in UtilFavourites with the install-campaign source, the user's current
     * coordinates and city, and an install-campaign analytics event.
     */
    private void addLocalFavourite(String retailerName) {

        GoogleAnalyticsEvent customEvent = new GoogleAnalyticsEvent(
                "install_campaign",
                "FAVOURITE"
        );

        UtilFavourites.getInstance().toggleFavourite(
                mContext,
                retailerName,
                false,
                Brochure.Source.INSTALL_CAMPAIGN.toString(),
                UserLocationUtil.getUserLocation(mContext).getLatitude(),
                UserLocationUtil.getUserLocation(mContext).getLongitude(),
                UserLocationUtil.getUserLocation(mContext).getCity(),
                customEvent
        );
    }

    /**
     * Returns the text after braze_id= up to the next &. For example,
     * '...?add_favourite=7&braze_id=abc&x=1' gives 'abc'. Returns null when the key is absent.
     */
    private String getCampaignIdFromDeepLink(String query) {
        if (query.contains(DeepLinkUtil.PARAM_BRAZE_ID)) {
            String campaignId = query.split(DeepLinkUtil.PARAM_BRAZE_ID)[1];
            if (campaignId.contains("&")) {
                campaignId = campaignId.split("&")[0];
            }
            return campaignId;
        } else {
            return null;
        }
    }

    private String getQueryFromDeepLink(String query) {
        if (query.contains("#")) {
            query = query.split("#")[0];
        }
        if (query.contains("?")) {
            query = query.split("\\?")[0];
        }
        String[] searchPaths = DeepLinkTranslations.getRetailerSearchPaths(mContext);
        if (query.contains(searchPaths[0])) {
            String[] queries = query.split(searchPaths[0] + "/");
            if (queries.length > 1) {
                return queries[1];
            }
        } else if (searchPaths.length > 1 && query.contains(searchPaths[1])) {
            String[] queries = query.split("/" + searchPaths[1])[0].split(".*/");
            if (queries.length > 1) {
                return queries[1];
            }
        }
        return null;
    }

    private void goToRetailerSearchViewer() {

        // Both the favourite callbacks and the search completion call this method, and this check
        // lets only the later of the two start the viewer.
        if (mIsRetailerSearchDone && mHasFavouritesManagementFinished) {

            ArrayList<String> values = new ArrayList<>();
            values.add(ConfigurationUtil.getAdid(mContext));
            Event.sendInternal(mContext, "end_onboarding",
                    "onboarding", values);
            Event.sendFirebase(mContext, "deeplink_action_executed");

            mContext.startActivity(ViewerSearchRetailerActivity.buildIntent(
                    mContext, mData.toString(), true, mBrochureId, Brochure.Source.SEARCH, mCampaignId
            ));
        }
    }

    /**
     * Besides validating, stores the response in mData and the first brochure's id in mBrochureId.
     * A response is valid when searchTerm.type is 'retailer' and resultBrochures has at least one
     * entry. getAsJsonObject throws IllegalStateException when the body is not a JSON object.
     */
    private boolean isValidResponse(JsonElement response) {
        mData = response.getAsJsonObject();
        if (mData != null && mData.has("searchTerm")) {
            String retailer = mData.get("searchTerm").getAsJsonObject().get("type").getAsString();
            if (retailer.equals("retailer") && mData.has("resultBrochures")) {
                JsonArray brochures = mData.getAsJsonArray("resultBrochures");
                if (brochures.size() > 0) {
                    mBrochureId = brochures.get(0).getAsJsonObject().get("brochure").getAsJsonObject().get("id").getAsString();
                    return true;
                }
            }
        }
        return false;
    }

    private void manageResponse() {
        // BasicConfig.getInstance runs off the main thread, and onPostExecute then runs on the
        // main thread. The viewer therefore starts only after that call has returned.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                loadBasicConfig();
                return null;
            }

            void loadBasicConfig() {
                BasicConfig.getInstance(mContext);
            }

            @Override
            protected void onPostExecute(Void result) {
                mIsRetailerSearchDone = true;
                goToRetailerSearchViewer();
                super.onPostExecute(result);
            }
        }.execute();
    }

    private boolean shouldBeAddedToFavourites(String query) {
        // The '#' is removed so that a parameter written after the fragment marker is still read
        // as a query parameter. For example, '{host}/tiendas/zara#?add_favourite=15' becomes
        // '{host}/tiendas/zara?add_favourite=15' and yields '15'.
        mRetailerId = Uri.parse(query.replace("#", "")).getQueryParameter(PARAM_ADD_FAVOURITE);
        return mRetailerId != null;
    }

    public void requestSearchResults() {
        String latitude = String.valueOf(UserLocationUtil.getUserLocation(mContext).getLatitude());
        String longitude = String.valueOf(UserLocationUtil.getUserLocation(mContext).getLongitude());

        ApiClient
                .getApi()
                .getSearchResults(
                        mQuery,
                        LIMIT,
                        MAX_DISTANCE,
                        latitude,
                        longitude
                ).enqueue(this);
    }

    @Override
    public void onFailure(Call<JsonElement> call, Throwable t) {
        onFailure();
    }

    @Override
    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
        // A missing response, a missing body, or a result that is not a retailer search with
        // brochures all take the failure path.
        if (response != null && response.body() != null && isValidResponse(response.body())) {
            manageResponse();
        } else {
            onFailure();
        }
    }

    /**
     * Sends the same end_onboarding event as the success path plus a failure event, then opens
     * HomeActivity without waiting for the favourite step.
     */
    private void onFailure() {
        ArrayList<String> values = new ArrayList<>();
        values.add(ConfigurationUtil.getAdid(mContext));
        Event.sendInternal(mContext, "end_onboarding",
                "onboarding", values);
        Event.sendFirebase(mContext, "deeplink_action_failed");
        mContext.startActivity(HomeActivity.buildIntent(mContext));
    }
}
