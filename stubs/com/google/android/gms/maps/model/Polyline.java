// Stand-in for com.google.android.gms.maps.model.Polyline (Google Maps Android API): a line on a
// GoogleMap, made by GoogleMap.addPolyline; remove() takes it off that map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final Runnable onRemove;
    private final List<LatLng> points;
    private boolean visible = true;

    public Polyline(PolylineOptions options, Runnable onRemove) {
        this.onRemove = onRemove;
        this.points = new ArrayList<>(options.getPoints());
    }

    /** A copy; changing it does not change the line. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        onRemove.run();
    }

    @Override
    public String toString() {
        return "Polyline" + points + (visible ? "" : " hidden");
    }
}
