// Stand-in for the Google Maps v1 add-on (maps.jar) com.google.android.maps.MapController (not served):
// Moves its MapView's centre.
package com.google.android.maps;

public class MapController {
    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    /** Makes the point the map's centre at once (there is no animation to run). */
    public void animateTo(GeoPoint point) {
        mMapView.setMapCenter(point);
    }
}
