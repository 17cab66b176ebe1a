// Stand-in for the Amazon Maps API v1 com.amazon.geo.maps.MapController (not served):
// Moves its MapView's centre.
package com.amazon.geo.maps;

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
