/*
 * Sends one impressions event to the server. It gathers the device identifiers, the user's
 * location, a geolocation flag and the current campaign id, and packs them with the given
 * impressions into a single EventImpression. That event is posted asynchronously through the API
 * client. The callbacks only log the outcome, so neither success nor failure changes any state.
 */
package es.galrobex.android.presentation.utils;

import android.content.Context;

import es.galrobex.android.data.api.ApiClient;
import es.galrobex.android.data.helper.BrochureViewTracking;
import es.galrobex.android.data.jsonmodel.EventImpression;
import es.galrobex.android.data.jsonmodel.Impression;
import es.galrobex.android.domain.entities.UserLocation;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrackingImpressions {
    /**
     * The constant's name is what reaches the server, through toString in track, so MALLS is sent
     * as "MALLS"; renaming a constant changes the tracked value.
     */
    public enum Source {
        MAIN,
        MALLS,
        FAVOURITES
    }

    /**
     * Sending the eventImpression to the server.
     */
    public static void track(Context context, List<Impression> impressionList, Source source) {
        String udid = ConfigurationUtil.getUdid(context);
        String adid = ConfigurationUtil.getAdid(context);
        UserLocation userLocation = UserLocationUtil.getUserLocation(context);
        double latitude = userLocation.getLatitude();
        double longitude = userLocation.getLongitude();
        String campaignId = BrochureViewTracking.getCampaignId();
        boolean isGeolocated = UserLocationUtil.isAutoLocated(context);

        EventImpression eventImpression = new EventImpression();
        eventImpression.setUdid(udid);
        eventImpression.setAdid(adid);
        eventImpression.setSource(source.toString());
        eventImpression.setLatitude(latitude);
        eventImpression.setLongitude(longitude);
        eventImpression.setGeolocated(isGeolocated);
        eventImpression.setImpressionList(impressionList);
        // The campaign id is only set when one exists, so with no campaign the event keeps its own
        // default for that field.
        if (campaignId != null)
            eventImpression.setCampaignId(campaignId);

        // enqueue runs the request on a background thread, so track returns before the server
        // answers.
        ApiClient.getApi().trackImpressions(ConfigurationUtil.getDomain(context), eventImpression)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // Retrofit calls onResponse for any HTTP response, including error
                        // statuses; only network or conversion failures reach onFailure.
                        LogUtil.apiCall("trackImpressions onResponse");
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        LogUtil.apiCall("trackImpressions onFailure");
                    }
                });
    }
}
