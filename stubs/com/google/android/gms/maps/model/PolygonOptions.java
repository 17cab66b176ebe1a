// Stand-in for com.google.android.gms.maps.model.PolygonOptions (Google Maps Android API). Only
// android-maps-utils names it (its PolygonManager passes it to GoogleMap.addPolygon).
package com.google.android.gms.maps.model;

public final class PolygonOptions {
    public PolygonOptions() {
    }
}
