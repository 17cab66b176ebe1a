// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps Android API): a marker on a
// GoogleMap, made by GoogleMap.addMarker (which passes itself as the Owner). It keeps its
// position, title, snippet and visibility; showInfoWindow and remove are
// carried out by the owning map.
package com.google.android.gms.maps.model;

public final class Marker {
    /** The map a marker belongs to; implemented by GoogleMap. */
    public interface Owner {
        void remove(Marker marker);

        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final String id;
    private final Owner owner;
    private LatLng position;
    private String title;
    private String snippet;
    private boolean visible = true;

    public Marker(String id, MarkerOptions options, Owner owner) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("Position in MarkerOptions is required");
        }
        this.id = id;
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        if (latLng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = latLng;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) owner.hideInfoWindow(this);
    }

    public void showInfoWindow() {
        owner.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return owner.isInfoWindowShown(this);
    }

    public void remove() {
        owner.remove(this);
    }

    @Override
    public String toString() {
        return "Marker{" + id + " " + position + " title=" + title + " snippet=" + snippet + "}";
    }
}
