// Stand-in for com.google.android.gms.maps.model.Circle (Google Maps Android API): a circle on a
// GoogleMap, made by GoogleMap.addCircle.
package com.google.android.gms.maps.model;

/**
 * Unlike the Maps API's Circle, it lacks getters and remove(); only toString shows its state.
 */
public final class Circle {
    private final LatLng center;
    private final double radius;
    private int fillColor;
    private float strokeWidth;

    public Circle(CircleOptions options) {
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.fillColor = options.getFillColor();
        this.strokeWidth = options.getStrokeWidth();
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
    }

    @Override
    public String toString() {
        return "Circle{center=" + center + ", radius=" + radius + "m, fillColor=#" + Integer.toHexString(fillColor)
                + ", strokeWidth=" + strokeWidth + "}";
    }
}
