// Part of the stand-in for the Google Maps Android API: Web-Mercator arithmetic for a map whose
// world is 256 dp wide at zoom 0 and doubles with each zoom level, as Google Maps tiles are.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

final class WebMercator {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    private static final double MAX_LATITUDE = 85.05112878;

    private WebMercator() {
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** x in [0, 1) from west (-180) to east (180). */
    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** y in [0, 1] from north (85.05) to south (-85.05). */
    static double y(double latitude) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360.0 - 180.0;
    }

    static double latitude(double y) {
        double n = Math.PI * (1 - 2 * y);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    /** World width in pixels at a zoom level. */
    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    /**
     * The corners of a view of the given pixel size centred on the camera. A view not yet laid out
     * (zero width or height) sees nothing: every corner is (0, 0).
     */
    static VisibleRegion visibleRegion(CameraPosition camera, int widthPx, int heightPx, float density) {
        if (widthPx <= 0 || heightPx <= 0) {
            LatLng zero = new LatLng(0, 0);
            return new VisibleRegion(zero, zero, zero, zero, new LatLngBounds(zero, zero));
        }
        double world = worldSize(camera.zoom, density);
        double cx = x(camera.target.longitude);
        double cy = y(camera.target.latitude);
        double halfW = widthPx / 2.0 / world;
        double halfH = heightPx / 2.0 / world;
        double north = latitude(Math.max(0.0, cy - halfH));
        double south = latitude(Math.min(1.0, cy + halfH));
        double west;
        double east;
        if (halfW >= 0.5) {
            west = -180.0;
            east = 180.0 - 1e-9;
        } else {
            west = new LatLng(0, longitude(cx - halfW)).longitude;
            east = new LatLng(0, longitude(cx + halfW)).longitude;
        }
        LatLng nearLeft = new LatLng(south, west);
        LatLng nearRight = new LatLng(south, east);
        LatLng farLeft = new LatLng(north, west);
        LatLng farRight = new LatLng(north, east);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    /** The camera that centres the bounds at the largest zoom where they fit in the given pixels. */
    static CameraPosition fit(LatLngBounds bounds, int widthPx, int heightPx, float density) {
        double west = x(bounds.southwest.longitude);
        double east = x(bounds.northeast.longitude);
        if (east < west) east += 1.0;
        double north = y(bounds.northeast.latitude);
        double south = y(bounds.southwest.latitude);
        double cx = (west + east) / 2.0;
        double cy = (north + south) / 2.0;
        double spanX = east - west;
        double spanY = south - north;
        float zoom = MAX_ZOOM;
        double w = Math.max(1, widthPx);
        double h = Math.max(1, heightPx);
        if (spanX > 0 || spanY > 0) {
            double zx = spanX > 0 ? log2(w / (256.0 * density * spanX)) : MAX_ZOOM;
            double zy = spanY > 0 ? log2(h / (256.0 * density * spanY)) : MAX_ZOOM;
            zoom = (float) Math.min(zx, zy);
        }
        LatLng target = new LatLng(latitude(cy), longitude(cx > 1.0 ? cx - 1.0 : cx));
        return CameraPosition.fromLatLngZoom(target, clampZoom(zoom));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2.0);
    }
}
