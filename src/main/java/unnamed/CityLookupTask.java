package unnamed;

import android.os.AsyncTask;

import es.galrobex.android.domain.entities.ReverseAddress;
import es.galrobex.android.ui.activities.UserLocationActivity;

/**
 * Names the city at a point by reverse geocoding off the main thread, then saves it as the user's
 * location. Takes longitude before latitude. With showProgress the full-screen indicator is shown
 * meanwhile and the map jumps to the point; otherwise the map animates to it.
 */
public class CityLookupTask extends AsyncTask<Void, Void, String> {
    private final UserLocationActivity activity;
    private final double longitude;
    private final double latitude;
    private final boolean showProgress;

    public CityLookupTask(UserLocationActivity activity, double longitude, double latitude, boolean showProgress) {
        this.activity = activity;
        this.longitude = longitude;
        this.latitude = latitude;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) activity.setLoading(true, true);
    }

    @Override
    protected String doInBackground(Void... params) {
        ReverseAddress address = new ReverseAddress(activity.getApplicationContext(), latitude, longitude);
        address.requestAddress();
        return address.getCity();
    }

    @Override
    protected void onPostExecute(String city) {
        UserLocationActivity.saveLocation(activity, city, latitude, longitude, showProgress);
        if (showProgress) activity.setLoading(false, true);
    }
}
