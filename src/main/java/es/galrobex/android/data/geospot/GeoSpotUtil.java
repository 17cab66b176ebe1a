/*
 * Sends geofence spot and step events to the tracking API and keeps undelivered ones in local
 * storage for a later resend. trackSpot and trackSteps enqueue asynchronous calls, and their
 * callbacks use the offline state to decide what to do: a delivered event is deleted from storage,
 * and an undelivered one is stored. Events already read back from storage are marked offline
 * (spots) or sent with removeOnSuccess set (steps). A failed resend then leaves them in storage
 * instead of saving a second copy.
 */
package es.galrobex.android.data.geospot;

import android.content.Context;

import es.galrobex.android.data.api.ApiClient;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.LogUtil;
import es.galrobex.android.presentation.utils.NetworkManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GeoSpotUtil {

  public static void queueSpot(Context context, SpotsGeofence spotsGeofence) {
    saveSpot(context, spotsGeofence);
  }

  public static void queueSteps(Context context, List<StepsGeofence> stepsGeofences) {
    saveSteps(context, stepsGeofences);
  }

  private static void saveSpot(Context context, SpotsGeofence spotsGeofence) {
    // Marking the spot offline before saving has two effects when the stored copy is sent later:
    // it is deleted on success and never re-queued on failure.
    spotsGeofence.setOffline(true);
    GeoSpotProvider geoSpotProvider = new GeoSpotProvider(context);
    geoSpotProvider.saveSpotGeofence(spotsGeofence);
  }

  private static void saveSteps(Context context, List<StepsGeofence> stepsGeofences) {
    GeoSpotProvider geoSpotProvider = new GeoSpotProvider(context);
    for (StepsGeofence stepsGeofence : stepsGeofences) {
      geoSpotProvider.saveStepGeofence(stepsGeofence);
    }
  }

  public static void trackSpot(final Context context, final SpotsGeofence spotsGeofence) {
    String udid = ConfigurationUtil.getUdid(context);
    String connectionType = NetworkManager.getConnectionValue(context).toUpperCase();

    // The spot's id, transition, dwell time, timestamp and offline flag go as separate arguments,
    // with the type fixed to "STORE" and the connection type upper-cased first.
    final Call<Void> call = ApiClient.getApi().trackSpot(ConfigurationUtil.getDomain(context), udid, spotsGeofence.getId(), "STORE",
        spotsGeofence.getTransition(), spotsGeofence.getDwellTime(), connectionType, spotsGeofence.getTimeStamp(), spotsGeofence.isOffline());

    call.enqueue(new Callback<Void>() {
      @Override
      public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()) {
          if (spotsGeofence.isOffline()) {
            GeoSpotProvider geoSpotProvider = new GeoSpotProvider(context);
            // Only stored spots carry a database id worth removing, since a live spot that
            // succeeded was never saved.
            geoSpotProvider.removeSpot(spotsGeofence.getDatabaseId());
          }
        } else if (!spotsGeofence.isOffline()) {
          queueSpot(context, spotsGeofence);
        }
        LogUtil.geoSpot("TRACK SPOTS onResponse: " + response.code());
      }

      @Override
      public void onFailure(Call<Void> call, Throwable t) {
        if (!spotsGeofence.isOffline()) {
          queueSpot(context, spotsGeofence);
        }
        LogUtil.geoSpot("TRACK SPOTS onFailure: " + t.getMessage());
      }
    });
  }

  public static void trackSteps(final Context context, final List<StepsGeofence> stepsGeofences, final boolean removeOnSuccess) {
    String udid = ConfigurationUtil.getUdid(context);
    final GeoSpotProvider geoSpotProvider = new GeoSpotProvider(context);
    // An empty list sends nothing and no callback runs, so nothing is queued or removed.
    if (!stepsGeofences.isEmpty()) {
      StepsEvent stepsEvent = new StepsEvent(udid, stepsGeofences);
      Call<Void> call = ApiClient.getApi().trackSteps(ConfigurationUtil.getDomain(context), stepsEvent);
      call.enqueue(new Callback<Void>() {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
          if (response.isSuccessful()) {
            if (removeOnSuccess) {
              // removeSteps takes no argument, so every stored step is deleted, not only the ones
              // in this batch.
              geoSpotProvider.removeSteps();
            }
          } else if (!removeOnSuccess) {
            queueSteps(context, stepsGeofences);
          }
          LogUtil.geoSpot("TRACK STEPS onResponse: " + response.code());
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
          if (!removeOnSuccess) {
            queueSteps(context, stepsGeofences);
          }
          LogUtil.geoSpot("TRACK STEPS onFailure: " + t.getMessage());
        }
      });
    }
  }

}
