// Stand-in for com.google.android.gms.maps.model.Circle (Google Maps Android API): a circle on a
// GoogleMap, made by GoogleMap.addCircle; remove() takes it off that map.
package com.google.android.gms.maps.model;

public final class Circle {
    private final Runnable onRemove;
    private final LatLng center;
    private final double radius;
    private int fillColor;
    private float strokeWidth;
    private boolean visible = true;

    public Circle(CircleOptions options, Runnable onRemove) {
        this.onRemove = onRemove;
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

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        onRemove.run();
    }

    @Override
    public String toString() {
        return "Circle{center=" + center + ", radius=" + radius + "m, fillColor=#" + Integer.toHexString(fillColor)
                + ", strokeWidth=" + strokeWidth + (visible ? "" : ", hidden") + "}";
    }
}
