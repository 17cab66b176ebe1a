// Stand-in for the Radar SDK's io.radar.sdk.RadarTrackingOptions (not served): only the accuracy
// levels the Engage SDK asks a one-off track for.
package io.radar.sdk;

public final class RadarTrackingOptions {

    private RadarTrackingOptions() {
    }

    public enum RadarTrackingOptionsDesiredAccuracy {
        MEDIUM
    }
}
