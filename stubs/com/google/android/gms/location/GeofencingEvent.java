// Stand-in for com.google.android.gms.location.GeofencingEvent (Google Play services location):
// reads a geofence transition back from the intent that the geofence's PendingIntent received.
// The extras (as Play services sets them, and as GeofencingClient.deliverTransition sets them):
// "gms_error_code" (int, -1 = no error), "com.google.android.location.intent.extra.transition"
// (int), "com.google.android.location.intent.extra.geofence_list" (ArrayList of byte[], one per
// triggering geofence) and "com.google.android.location.intent.extra.triggering_location" (Location).
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    static final String EXTRA_ERROR_CODE = "gms_error_code";
    static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    static final String EXTRA_GEOFENCE_LIST = "com.google.android.location.intent.extra.geofence_list";
    static final String EXTRA_TRIGGERING_LOCATION = "com.google.android.location.intent.extra.triggering_location";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences;
    private final Location triggeringLocation;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences, Location triggeringLocation) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
        this.triggeringLocation = triggeringLocation;
    }

    /**
     * Null only for a null intent. An intent without these extras gives an event with no error,
     * transition -1 and no triggering geofences.
     */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        int transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        if (transition != Geofence.GEOFENCE_TRANSITION_ENTER && transition != Geofence.GEOFENCE_TRANSITION_EXIT
                && transition != Geofence.GEOFENCE_TRANSITION_DWELL) {
            transition = -1;
        }
        List<Geofence> geofences = null;
        Object list = intent.getSerializableExtra(EXTRA_GEOFENCE_LIST);
        if (list instanceof List) {
            geofences = new ArrayList<>();
            for (Object item : (List<?>) list) {
                geofences.add(ParcelableGeofence.fromBytes((byte[]) item));
            }
        }
        Location location = intent.getParcelableExtra(EXTRA_TRIGGERING_LOCATION);
        return new GeofencingEvent(errorCode, transition, geofences, location);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    /** Null when the event has an error. */
    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }

    public Location getTriggeringLocation() {
        return triggeringLocation;
    }
}
