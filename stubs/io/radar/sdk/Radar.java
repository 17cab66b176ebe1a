// Stand-in for the Radar SDK's io.radar.sdk.Radar (not served): the location provider of the Engage
// SDK's proximity push, a device service. It reaches no Radar server: a one-off track reports
// nothing.
package io.radar.sdk;

public final class Radar {

    /** The SDK's single instance, as the Kotlin object's INSTANCE. */
    public static final Radar INSTANCE = new Radar();

    private Radar() {
    }

    public void trackOnce(RadarTrackingOptions.RadarTrackingOptionsDesiredAccuracy desiredAccuracy, boolean beacons) {
    }
}
