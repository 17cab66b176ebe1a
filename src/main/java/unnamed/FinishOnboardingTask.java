package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import es.galrobex.android.data.api.GalrobexApi;
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil;
import es.galrobex.android.ui.activities.WelcomeFavouritesActivity;
import es.galrobex.android.ui.activities.WelcomeUserLocationActivity;

/**
 * Ends the location step of onboarding: off the main thread it stores the chosen country (which
 * resets the basic configuration) and registers the device with that country's server; then the
 * favourites step opens and the location screen closes.
 */
public class FinishOnboardingTask extends AsyncTask<Void, Void, Void> {
    private final Activity activity;
    private final String countryCode;

    public FinishOnboardingTask(WelcomeUserLocationActivity activity) {
        this(activity, CountryUtil.getCountryCodeByIndex(WelcomeUserLocationActivity.getCountryPosition(activity)));
    }

    /** A null country code keeps the stored country. */
    public FinishOnboardingTask(Activity activity, String countryCode) {
        this.activity = activity;
        this.countryCode = countryCode;
    }

    @Override
    protected Void doInBackground(Void... params) {
        CountryUtil.setCountry(activity, countryCode, false);
        GalrobexApi.alertInit(activity.getApplicationContext());
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.startActivity(WelcomeFavouritesActivity.createIntent(activity));
        activity.finish();
    }
}
