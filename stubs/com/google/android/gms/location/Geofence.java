// Stand-in for com.google.android.gms.location.Geofence (Google Play services location): a circular
// region with the transitions to report. Builder.build() makes a ParcelableGeofence.
package com.google.android.gms.location;

import android.os.SystemClock;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private int transitionTypes;
        private boolean hasRegion;
        private double latitude;
        private double longitude;
        private float radius;
        private long expirationDuration = Long.MIN_VALUE;
        private int loiteringDelay = -1;

        public Builder() {
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        /** A bit mask of GEOFENCE_TRANSITION_ENTER, _EXIT and _DWELL. */
        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /** Radius in metres. */
        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.hasRegion = true;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /** In milliseconds from now, or NEVER_EXPIRE. */
        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        /** In milliseconds; required with GEOFENCE_TRANSITION_DWELL. */
        public Builder setLoiteringDelay(int loiteringDelayMs) {
            this.loiteringDelay = loiteringDelayMs;
            return this;
        }

        public Geofence build() {
            if (requestId == null) throw new IllegalArgumentException("Request ID not set.");
            if (transitionTypes == 0) throw new IllegalArgumentException("Transitions types not set.");
            if ((transitionTypes & GEOFENCE_TRANSITION_DWELL) != 0 && loiteringDelay < 0) {
                throw new IllegalArgumentException("Non-negative loitering delay needs to be set when transition types include GEOFENCE_TRANSITION_DWELL.");
            }
            if (expirationDuration == Long.MIN_VALUE) throw new IllegalArgumentException("Expiration not set.");
            if (!hasRegion) throw new IllegalArgumentException("Geofence region not set.");
            long expiration = expirationDuration < 0 ? NEVER_EXPIRE : SystemClock.elapsedRealtime() + expirationDuration;
            // The last argument is fixed at 0; this builder has no setNotificationResponsiveness,
            // which in the library sets that value and defaults to 0.
            return new ParcelableGeofence(requestId, transitionTypes, latitude, longitude, radius, expiration,
                    Math.max(loiteringDelay, 0), 0);
        }
    }
}
