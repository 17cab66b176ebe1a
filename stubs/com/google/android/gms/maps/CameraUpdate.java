// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps Android API): a camera move
// made by CameraUpdateFactory and carried out by GoogleMap.moveCamera/animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int padding;
    private final int width;
    private final int height;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding, int width, int height) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
        this.width = width;
        this.height = height;
    }

    /**
     * The camera after this update, for a map view of the given size in pixels (a bounds update
     * made with its own size uses that).
     */
    CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
        if (bounds != null) {
            if (width > 0 && height > 0) {
                widthPx = width;
                heightPx = height;
            }
            return WebMercator.fit(bounds, widthPx - 2 * padding, heightPx - 2 * padding, density);
        }
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = zoom != null ? WebMercator.clampZoom(zoom) : current.zoom;
        return new CameraPosition(newTarget, newZoom, current.tilt, current.bearing);
    }
}
