// Stand-in for com.google.android.gms.maps.model.GroundOverlayOptions (Google Maps Android API).
// Only android-maps-utils names it (its GroundOverlayManager passes it to
// GoogleMap.addGroundOverlay).
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
    public GroundOverlayOptions() {
    }
}
