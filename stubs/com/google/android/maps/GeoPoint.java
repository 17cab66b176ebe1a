// Stand-in for the Google Maps v1 add-on (maps.jar) com.google.android.maps.GeoPoint (not served):
// A point in microdegrees.
package com.google.android.maps;

public class GeoPoint {
    private final int mLatitudeE6;
    private final int mLongitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        mLatitudeE6 = latitudeE6;
        mLongitudeE6 = longitudeE6;
    }

    boolean samePlaceAs(GeoPoint other) {
        return other != null && other.mLatitudeE6 == mLatitudeE6 && other.mLongitudeE6 == mLongitudeE6;
    }
}
