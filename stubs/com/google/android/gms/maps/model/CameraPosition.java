// Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Maps Android API): where the
// map camera looks (target), its zoom level, tilt and bearing.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    /**
     * This stub keeps tilt and bearing as given; the Maps API rejects a tilt outside 0 to 90 and
     * wraps bearing into [0, 360).
     */
    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        if (target == null) {
            throw new NullPointerException("camera target must not be null");
        }
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom, 0f, 0f);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CameraPosition)) return false;
        CameraPosition other = (CameraPosition) o;
        return target.equals(other.target) && zoom == other.zoom && tilt == other.tilt && bearing == other.bearing;
    }

    @Override
    public int hashCode() {
        int h = target.hashCode();
        h = h * 31 + Float.floatToIntBits(zoom);
        h = h * 31 + Float.floatToIntBits(tilt);
        return h * 31 + Float.floatToIntBits(bearing);
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt + ", bearing=" + bearing + "}";
    }
}
