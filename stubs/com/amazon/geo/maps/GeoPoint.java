// Stand-in for the Amazon Maps API v1 com.amazon.geo.maps.GeoPoint (not served):
// A point in microdegrees.
package com.amazon.geo.maps;

public class GeoPoint {
    private final int mLatitudeE6;
    private final int mLongitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        mLatitudeE6 = latitudeE6;
        mLongitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return mLatitudeE6;
    }

    public int getLongitudeE6() {
        return mLongitudeE6;
    }

    boolean samePlaceAs(GeoPoint other) {
        return other != null && other.mLatitudeE6 == mLatitudeE6 && other.mLongitudeE6 == mLongitudeE6;
    }
}
