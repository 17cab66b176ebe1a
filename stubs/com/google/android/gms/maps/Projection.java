// Stand-in for com.google.android.gms.maps.Projection (Google Maps Android API): what the map view
// shows, from the camera target and zoom and the view size (Web-Mercator, north up, no tilt). Taken
// from GoogleMap.getProjection() and fixed at that moment.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
