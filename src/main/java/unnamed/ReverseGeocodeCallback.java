package unnamed;

import es.galrobex.android.ui.activities.WelcomeActivity;

/**
 * Result of reverse geocoding the Wi-Fi location: with a place, WelcomeActivity decides by the
 * accuracy how to go on; without one, the user picks the location by hand.
 */
public class ReverseGeocodeCallback {
    final WelcomeActivity activity;
    private final double accuracy;

    public ReverseGeocodeCallback(WelcomeActivity activity, double accuracy) {
        this.activity = activity;
        this.accuracy = accuracy;
    }

    void onResult(PlaceInfo place) {
        if (place != null) {
            WelcomeActivity.resolveAddress(activity, place, accuracy);
        } else {
            activity.onLocationUnavailable();
        }
    }
}
