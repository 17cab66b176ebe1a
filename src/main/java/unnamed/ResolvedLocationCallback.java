package unnamed;

import es.galrobex.android.ui.activities.WelcomeActivity;

/**
 * Result of geocoding the address found for the Wi-Fi location: the place (or, when the address
 * gives none, the reverse-geocoded one) is stored as the user's location and onboarding goes on in
 * its country.
 */
public class ResolvedLocationCallback {
    private final WelcomeActivity activity;
    private final PlaceInfo placeInfo;

    public ResolvedLocationCallback(WelcomeActivity activity, PlaceInfo placeInfo) {
        this.activity = activity;
        this.placeInfo = placeInfo;
    }

    void onResult(PlaceInfo resolved) {
        PlaceInfo place = placeInfo;
        if (resolved != null && resolved.city != null) {
            place.city = resolved.city;
        }
        WelcomeActivity.saveLocation(activity, place);
        new FinishOnboardingTask(activity, place.countryCode).execute();
    }
}
