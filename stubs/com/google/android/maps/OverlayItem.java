// Stand-in for the Google Maps v1 add-on (maps.jar) com.google.android.maps.OverlayItem (not served):
// One marker of an ItemizedOverlay.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
    private final GeoPoint mPoint;
    private final String mTitle;
    private final String mSnippet;
    private Drawable mMarker;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        mPoint = point;
        mTitle = title;
        mSnippet = snippet;
    }

    public void setMarker(Drawable marker) {
        mMarker = marker;
    }

    /** The marker set with setMarker, whatever the state; null when none was set. */
    public Drawable getMarker(int stateBitset) {
        return mMarker;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }
}
