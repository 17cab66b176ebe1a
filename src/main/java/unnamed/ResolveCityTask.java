package unnamed;

import android.os.AsyncTask;

import es.galrobex.android.domain.entities.ReverseAddress;
import es.galrobex.android.ui.activities.WelcomeUserLocationActivity;

/**
 * Finds the city of the place picked in WelcomeUserLocationActivity by reverse geocoding, off the
 * main thread, then shows it and keeps it as the location to confirm. Without a city name the
 * coordinates stand for it.
 */
public class ResolveCityTask extends AsyncTask<Void, Void, String> {
    private final WelcomeUserLocationActivity activity;
    private final double longitude;
    private final double latitude;

    public ResolveCityTask(WelcomeUserLocationActivity activity, double longitude, double latitude) {
        this.activity = activity;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    @Override
    protected String doInBackground(Void... params) {
        ReverseAddress address = new ReverseAddress(activity, latitude, longitude);
        address.requestAddress();
        return address.getCity() != null ? address.getCity() : latitude + ", " + longitude;
    }

    @Override
    protected void onPostExecute(String city) {
        WelcomeUserLocationActivity.setCityText(activity, city);
        WelcomeUserLocationActivity.setLocation(activity, city, latitude, longitude);
    }
}
