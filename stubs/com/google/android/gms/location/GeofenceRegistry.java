// Part of the stand-in for Google Play services location: the geofences added through
// GeofencingClient or LocationServices.GeofencingApi, each with the PendingIntent that receives its
// transitions, for this process. A geofence added again under the same request id replaces the
// earlier one; expired geofences are dropped.
package com.google.android.gms.location;

import android.app.PendingIntent;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GeofenceRegistry {
    static final class Entry {
        final ParcelableGeofence geofence;
        final PendingIntent pendingIntent;

        Entry(ParcelableGeofence geofence, PendingIntent pendingIntent) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
        }
    }

    private static final Map<String, Entry> entries = new LinkedHashMap<>();

    private GeofenceRegistry() {
    }

    static synchronized void add(List<Geofence> geofences, PendingIntent pendingIntent) {
        if (pendingIntent == null) throw new NullPointerException("PendingIntent can not be null.");
        for (Geofence geofence : geofences) {
            if (!(geofence instanceof ParcelableGeofence)) {
                throw new IllegalArgumentException("Geofence must be created using Geofence.Builder.");
            }
        }
        for (Geofence geofence : geofences) {
            entries.put(geofence.getRequestId(), new Entry((ParcelableGeofence) geofence, pendingIntent));
        }
    }

    static synchronized void remove(PendingIntent pendingIntent) {
        Iterator<Entry> it = entries.values().iterator();
        while (it.hasNext()) {
            if (it.next().pendingIntent.equals(pendingIntent)) it.remove();
        }
    }

    static synchronized void remove(List<String> requestIds) {
        for (String requestId : requestIds) entries.remove(requestId);
    }

    static synchronized Entry get(String requestId) {
        Entry entry = entries.get(requestId);
        if (entry != null && entry.geofence.isExpired()) {
            entries.remove(requestId);
            return null;
        }
        return entry;
    }
}
