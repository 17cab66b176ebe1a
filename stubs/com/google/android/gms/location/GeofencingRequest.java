// Stand-in for com.google.android.gms.location.GeofencingRequest (Google Play services location):
// the geofences to add.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * No initial trigger is kept: the Play services class also has getInitialTrigger() and
 * Builder.setInitialTrigger(), which this stub lacks.
 */
public final class GeofencingRequest {
    private final List<Geofence> geofences;

    private GeofencingRequest(List<Geofence> geofences) {
        this.geofences = Collections.unmodifiableList(geofences);
    }

    public List<Geofence> getGeofences() {
        return geofences;
    }

    public static final class Builder {
        private final List<Geofence> geofences = new ArrayList<>();

        public Builder() {
        }

        public Builder addGeofence(Geofence geofence) {
            if (geofence == null) throw new NullPointerException("geofence can't be null.");
            if (!(geofence instanceof ParcelableGeofence)) {
                throw new IllegalArgumentException("Geofence must be created using Geofence.Builder.");
            }
            geofences.add(geofence);
            return this;
        }

        public Builder addGeofences(List<Geofence> geofences) {
            if (geofences != null) {
                for (Geofence geofence : geofences) addGeofence(geofence);
            }
            return this;
        }

        public GeofencingRequest build() {
            if (geofences.isEmpty()) throw new IllegalArgumentException("No geofence has been added to this request.");
            return new GeofencingRequest(new ArrayList<>(geofences));
        }
    }
}
