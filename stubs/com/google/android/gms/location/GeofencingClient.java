// Stand-in for com.google.android.gms.location.GeofencingClient (Google Play services location).
// The geofences added are kept for this process (see GeofenceRegistry) until removed; the tasks
// succeed at once. Nothing watches the device's position: a transition happens when a host or test
// calls
//     GeofencingClient.deliverTransition(context, requestId, Geofence.GEOFENCE_TRANSITION_ENTER, location)
// which sends the PendingIntent the geofence was added with, filled in with the extras that
// GeofencingEvent.fromIntent reads (the transition, that one geofence, the location, no error). It
// returns false, sending nothing, when no unexpired geofence has that request id or the geofence
// was not added for that transition.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class GeofencingClient {
    GeofencingClient() {
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        GeofenceRegistry.add(request.getGeofences(), pendingIntent);
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        GeofenceRegistry.remove(pendingIntent);
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> geofenceRequestIds) {
        GeofenceRegistry.remove(geofenceRequestIds);
        return Tasks.forResult(null);
    }

    /** Sends a transition of one added geofence to its PendingIntent; see the file header. */
    public static boolean deliverTransition(Context context, String requestId, int transition, Location location) {
        GeofenceRegistry.Entry entry = GeofenceRegistry.get(requestId);
        if (entry == null || (entry.geofence.transitionTypes & transition) == 0) return false;
        ArrayList<byte[]> geofenceList = new ArrayList<>();
        geofenceList.add(entry.geofence.toBytes());
        Intent fillIn = new Intent();
        fillIn.putExtra(GeofencingEvent.EXTRA_ERROR_CODE, -1);
        fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
        fillIn.putExtra(GeofencingEvent.EXTRA_GEOFENCE_LIST, geofenceList);
        fillIn.putExtra(GeofencingEvent.EXTRA_TRIGGERING_LOCATION, location);
        return send(context, entry.pendingIntent, fillIn);
    }

    private static boolean send(Context context, PendingIntent pendingIntent, Intent fillIn) {
        try {
            pendingIntent.send(context, 0, fillIn);
            return true;
        } catch (PendingIntent.CanceledException e) {
            GeofenceRegistry.remove(pendingIntent);
            return false;
        }
    }
}
