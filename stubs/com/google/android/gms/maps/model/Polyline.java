// Stand-in for com.google.android.gms.maps.model.Polyline (Google Maps Android API): a line on a
// GoogleMap, made by GoogleMap.addPolyline. Nothing is drawn, so remove() has nothing to take off.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;

    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.getPoints());
    }

    /** A copy; changing it does not change the line. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
    }

    @Override
    public String toString() {
        return "Polyline" + points;
    }
}
