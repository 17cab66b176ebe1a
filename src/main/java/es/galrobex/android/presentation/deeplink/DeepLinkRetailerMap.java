/*
 * Opens the map search screen filtered to one retailer, whose id and name are cut from the deep
 * link path. When the add_favourite query parameter is present, that favourite is registered
 * first. The constructor parses the link and, when the parameter is present, starts the
 * asynchronous registration. mHasFavouritesManagementFinished gates goToRetailerMap, so
 * requestRetailerMap opens nothing while the request is pending, and the request's callback opens
 * the map instead. Without the parameter the flag is set at once, and requestRetailerMap opens the
 * map directly.
 */
package es.galrobex.android.presentation.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import es.galrobex.android.data.api.ApiClient;
import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.GoogleAnalyticsEvent;
import es.galrobex.android.domain.entities.UtilFavourites;
import es.galrobex.android.presentation.ui.activities.MapSearchActivity;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.LogUtil;
import es.galrobex.android.presentation.utils.UserLocationUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeepLinkRetailerMap {
    private static final String PARAM_ADD_FAVOURITE = "add_favourite";

    private Context mContext;
    private String mFavouriteRetailerId;
    private String mRetailerId;
    private String mRetailerName;
    /**
     * Stays false only while a favourite registration is in flight. Each response or failure of
     * that request sets it true.
     */
    private boolean mHasFavouritesManagementFinished = false;

    public DeepLinkRetailerMap(Context context, String deepLink) {
        mContext = context;
        // The link must contain the stores path followed by "-r-", and "/" plus that path, or the
        // [1] index in the parsers below throws.
        mRetailerId = getRetailerIdFromDeepLink(deepLink);
        mRetailerName = getRetailerNameFromDeepLink(deepLink);
        LogUtil.deepLink("Deep link retailer map: " + mRetailerName + " - " + mRetailerId);
        // shouldBeAddedToFavourites also stores the parameter value in mFavouriteRetailerId, which
        // addFavourite then sends.
        if (shouldBeAddedToFavourites(deepLink)) addFavourite();
        else mHasFavouritesManagementFinished = true;
    }

    public void requestRetailerMap() {
        goToRetailerMap();
    }

    private void addFavourite() {
        // Called only after shouldBeAddedToFavourites returned true, so the id is non-null on that
        // path.
        if (mFavouriteRetailerId != null) {
            String latitude = String.valueOf(UserLocationUtil.getUserLocation(mContext).getLatitude());
            String longitude = String.valueOf(UserLocationUtil.getUserLocation(mContext).getLongitude());
            // Registers the favourite under the device udid together with the user's current
            // coordinates.
            ApiClient.getApi().registerFavourite(ConfigurationUtil.getUdid(mContext),
                    mFavouriteRetailerId, latitude, longitude)
                    .enqueue(new Callback<JsonElement>() {
                        @Override
                        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                            LogUtil.deepLink("Favourite added: " + mFavouriteRetailerId);

                            // Error responses come without a body
                            JsonObject result = response.body() != null ? response.body().getAsJsonObject() : null;
                            // The "subject" value is the id used to record the favourite locally.
                            if (result != null && result.has("subject")) {
                                String id = result.get("subject").getAsString();
                                LogUtil.deepLink("Local favourite added: " + id);
                                addLocalFavourite(id);
                            }
                            // Any response, with or without a body, ends favourite handling and
                            // opens the map, as a failed request does.
                            mHasFavouritesManagementFinished = true;
                            goToRetailerMap();
                        }

                        @Override
                        public void onFailure(Call<JsonElement> call, Throwable t) {
                            LogUtil.deepLink("Favourite failed");
                            // A failed request still ends favourite handling and opens the map.
                            mHasFavouritesManagementFinished = true;
                            goToRetailerMap();
                        }
                    });
        }
    }

    private void addLocalFavourite(String id) {
        GoogleAnalyticsEvent googleAnalyticsEvent = new GoogleAnalyticsEvent("install_campaign", "FAVOURITE");
        // Records the favourite with the install-campaign source and the user's latitude,
        // longitude and city, plus an analytics event.
        UtilFavourites.getInstance().toggleFavourite(mContext, id, false,
                Brochure.Source.INSTALL_CAMPAIGN.toString(), UserLocationUtil
                        .getUserLocation(mContext).getLatitude(), UserLocationUtil
                        .getUserLocation(mContext).getLongitude(), UserLocationUtil
                        .getUserLocation(mContext).getCity(), googleAnalyticsEvent);
    }

    private void goToRetailerMap() {
        // Does nothing while registration is pending. The request callback calls this again once
        // it finishes.
        if (mHasFavouritesManagementFinished) {
            Intent mapIntent = new Intent(mContext, MapSearchActivity.class);
            mapIntent.setAction(Intent.ACTION_SEARCH);

            Bundle extras = new Bundle();
            extras.putString("extra_retailer_filter", mRetailerId);
            extras.putString("extra_retailer_name", mRetailerName);

            mapIntent.putExtras(extras);
            mContext.startActivity(mapIntent);
        }
    }

    private boolean shouldBeAddedToFavourites(String deepLink) {
        deepLink = deepLink.replace("#", "");
        Uri uri = Uri.parse(deepLink);
        mFavouriteRetailerId = uri.getQueryParameter(PARAM_ADD_FAVOURITE);
        LogUtil.deepLink("Favourite ID to add to favourites: " + mFavouriteRetailerId);
        return mFavouriteRetailerId != null;
    }

    private String getRetailerIdFromDeepLink(String deepLink) {
        deepLink = clearDeepLink(deepLink);
        String separator = DeepLinkTranslations.getStoresPath(mContext) + "-r-";
        String[] splitDeepLink = deepLink.split(separator);
        return splitDeepLink[1];
    }

    private String getRetailerNameFromDeepLink(String deepLink) {
        deepLink = clearDeepLink(deepLink);
        String separator = "/" + DeepLinkTranslations.getStoresPath(mContext);
        String[] splitDeepLink = deepLink.split(separator);
        String[] splitRetailer = splitDeepLink[0].split(".*\\/");
        return splitRetailer[1];
    }

    /**
     * The fragment is cut first and then the query, so "#" or "?" in either never reach the path
     * parsers.
     */
    private String clearDeepLink(String deepLink) {
        if (deepLink.contains("#"))
            deepLink = deepLink.split("#")[0];
        if (deepLink.contains("?"))
            deepLink = deepLink.split("\\?")[0];
        return deepLink;
    }
}
