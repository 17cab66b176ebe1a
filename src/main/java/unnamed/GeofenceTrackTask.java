/*
 * Reports one geofence transition to the tracking API on a background thread. It turns the
 * transition code into a name and the point's dwelling time into whole minutes. It sends these
 * with the domain, device udid, upper-cased connection type and current time. Any failure is only
 * logged.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.location.Geofence;

import es.galrobex.android.data.api.ApiClient;
import es.galrobex.android.jsonmodel.GeofencePoint;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.NetworkManager;
import es.galrobex.android.receiver.GeofenceEventReceiver;

/**
 * Tracks one geofence transition of GeofenceEventReceiver (the tracking host's geofences hit, as
 * the current version's geo spots do); geofenceType is the radius type part of the request id.
 */
public class GeofenceTrackTask extends AsyncTask<String, Void, Void> {
    private final GeofenceEventReceiver receiver;
    private final String geofenceType;
    private final int transition;
    private final GeofencePoint point;

    public GeofenceTrackTask(GeofenceEventReceiver receiver, String geofenceType, int transition, GeofencePoint point) {
        this.receiver = receiver;
        this.geofenceType = geofenceType;
        this.transition = transition;
        this.point = point;
    }

    @Override
    protected Void doInBackground(String... params) {
        Context context = GeofenceEventReceiver.getContext(receiver);
        // ENTER and DWELL map to their own names; every other code, EXIT included, is sent as
        // "EXIT".
        String transitionName = transition == Geofence.GEOFENCE_TRANSITION_ENTER ? "ENTER"
                : transition == Geofence.GEOFENCE_TRANSITION_DWELL ? "DWELL" : "EXIT";
        try {
            // Dwelling time is in milliseconds and integer division cuts it to whole minutes, so
            // 150000 ms sends 2.
            ApiClient.getApi().trackSpot(ConfigurationUtil.getDomain(context), ConfigurationUtil.getUdid(context),
                    point.getId(), point.getType(), transitionName, (int) (point.getDwellingTime() / 60000L),
                    NetworkManager.getConnectionValue(context).toUpperCase(), System.currentTimeMillis(),
                    false).execute();
        } catch (Exception e) {
            // Any failure, including a null point, is printed and the task still ends normally
            // with no result.
            e.printStackTrace();
        }
        return null;
    }
}
