/*
 * Receives geofencing broadcasts from Google Play services and routes each triggering geofence by
 * its request id. area_geofence and reset_stores_geofence restart GeoSpot in SPOTS mode at the
 * triggering location. step_geofence records a step and restarts GeoSpot in STEPS mode. Any other
 * id is treated as a store spot, saved for the map view and tracked through GeoSpotUtil. mContext
 * is set at the top of onReceive and read by every helper, so the helpers only work after that
 * assignment. Events with errors or no triggering geofences end without action.
 */
package es.galrobex.android.data.geospot;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import es.galrobex.android.R;
import es.galrobex.android.presentation.ui.home_screen.HomeActivity;
import es.galrobex.android.presentation.utils.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GeoSpotEventReceiver extends BroadcastReceiver {

    /**
     * Context of the broadcast being handled, replaced on each onReceive call.
     */
    private Context mContext;

    // Parses the loitering delay out of the geofence's string form.
    private int getGeofenceDwell(Geofence geofence) {
        // The text after "dwell=" is cut at its first "ms". For example, "dwell=30000ms, ..."
        // gives 30000.
        String dwellLoitering = geofence.toString().split("dwell=")[1];
        return Integer.valueOf(dwellLoitering.trim().substring(0, dwellLoitering.trim().indexOf("ms")));
    }

    private void manageStepsGeofence(Location location) {
        // The step is reported before GeoSpot restarts in STEPS mode at the same location.
        trackSteps(location);
        GeoSpot geoSpot = new GeoSpot(mContext, location);
        geoSpot.startGeoSpot(GeoSpot.Type.STEPS);
    }

    private void resetGeoSpot(Location location) {
        GeoSpot geoSpot = new GeoSpot(mContext, location);
        geoSpot.startGeoSpot(GeoSpot.Type.SPOTS);
    }

    private void showDebugNotificationForStoreGeofence(String geofenceId, String notificationTitle) {
        if (mContext != null) {
            Intent homeIntent = new Intent(mContext, HomeActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The current time cast to int is used as the request code. Each notification
            // therefore gets its own PendingIntent instead of updating the previous one under
            // FLAG_UPDATE_CURRENT.
            int uniqueInt = (int) System.currentTimeMillis();
            PendingIntent homePendingIntent = PendingIntent.getActivity(mContext, uniqueInt, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            String notificationContent = notificationTitle + " - geofence id:" + geofenceId;

            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            builder.setSmallIcon(R.drawable.ico_push_galrobex)
                    .setAutoCancel(true)
                    .setContentTitle(notificationContent)
                    .setContentText(notificationContent)
                    .setTicker(notificationContent)
                    .setContentIntent(homePendingIntent);

            // area_geofence keeps id 1 and a numeric id uses its number, so "42" gives 42. Any
            // other text falls to 0, so all non-numeric ids share one notification slot.
            int notificationId = 1;
            if (!geofenceId.equals("area_geofence")) {
                try {
                    notificationId = Integer.parseInt(geofenceId);
                } catch (Exception e) {
                    notificationId = 0;
                }
            }

            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notification);
        }
    }

    private void trackSteps(Location triggeringLocation) {
        LogUtil.geoSpot("trackSteps");
        // The step's timestamp is the time of handling, not the fix time of the triggering
        // location.
        long currentTime = new Date().getTime();

        StepsGeofence stepsGeofence = new StepsGeofence();
        stepsGeofence.setOffline(false);
        stepsGeofence.setLatitude(triggeringLocation.getLatitude());
        stepsGeofence.setLongitude(triggeringLocation.getLongitude());
        stepsGeofence.setAccuracy(triggeringLocation.getAccuracy());
        stepsGeofence.setTimestamp(currentTime);

        ArrayList<StepsGeofence> steps = new ArrayList<>();
        steps.add(stepsGeofence);
        // The step is sent as a one-element list and marked online above.
        GeoSpotUtil.trackSteps(mContext, steps, false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        LogUtil.geoSpot("GeoSpotEventReceiver -> onReceive");
        // fromIntent gives null when the intent carries no geofencing event, which the check below
        // covers.
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);

        // Test that the reception of the Geofence transition was without
        // errors.
        if (event == null || event.hasError()) {
            String errorMessage = "";
            if (event != null) {
                errorMessage = String.valueOf(event.getErrorCode());
            }

            LogUtil.geoSpot("GeoSpotEventReceiver -> event.hasError() : " + errorMessage);
            // An error event is only logged; no geofence of that broadcast is processed.
            return;
        }

        List<Geofence> triggerList = event.getTriggeringGeofences();
        if (triggerList == null || triggerList.isEmpty()) {
            return;
        }

        // Each geofence is handled separately. The transition and the triggering location both
        // come from the event, so every geofence in one broadcast shares them.
        for (Geofence triggering : triggerList) {
            String geofenceId = triggering.getRequestId();
            int geofenceDwell = getGeofenceDwell(triggering);

            // Get the transition type.
            int transitionType = event.getGeofenceTransition();

            String transition;
            // DWELL is labelled "ENTER", ENTER is labelled "INSIDE", EXIT is labelled "EXIT", and
            // any other value is labelled with the text "null". This label is what a spot record
            // stores.
            switch (transitionType) {

                case Geofence.GEOFENCE_TRANSITION_DWELL:
                    transition = "ENTER";
                    break;

                case Geofence.GEOFENCE_TRANSITION_ENTER:
                    transition = "INSIDE";
                    break;

                case Geofence.GEOFENCE_TRANSITION_EXIT:
                    transition = "EXIT";
                    break;

                default:
                    transition = "null";
                    break;
            }

            switch (geofenceId) {
                case "area_geofence":
                // Both reset ids share this branch and restart spot monitoring at the triggering
                // location.
                case "reset_stores_geofence":
                    resetGeoSpot(event.getTriggeringLocation());
                    break;

                case "step_geofence":
                    LogUtil.geoSpot("GeoSpot.STEPS_ID");
                    manageStepsGeofence(event.getTriggeringLocation());
                    break;

                default:
                    LogUtil.geoSpot("GeoSpot.SPOTS_ID");
                    // The record holds the geofence id, the transition label, the handling time in
                    // milliseconds and the dwell parsed from the geofence.
                    SpotsGeofence spotsGeofence = new SpotsGeofence(geofenceId, transition, new Date().getTime(), geofenceDwell);
                    // Kept for GeoSpotMapActivity, which draws the transitions received.
                    GeoSpotMapUtil.saveReceivedSpot(mContext, spotsGeofence);
                    GeoSpotUtil.trackSpot(mContext, spotsGeofence);
                    break;
            }
        }


    }

}
