/*
 * Reverse-geocodes the coordinates and stores a UserLocation on a background thread. Brochure and
 * campaign refreshes run only when that save succeeded and the activity is not finishing.
 */
package unnamed;

import android.os.AsyncTask;

import es.galrobex.android.domain.entities.ReverseAddress;
import es.galrobex.android.domain.entities.UserLocation;
import es.galrobex.android.presentation.utils.UserLocationUtil;
import es.galrobex.android.ui.activities.HomeActivity;

/** The device's position turned into a city, saved as the user's location; the brochures follow it. */
public class LocationTask extends AsyncTask<Void, Void, Boolean> {
    private final HomeActivity activity;
    private final double longitude;
    private final double latitude;

    /**
     * The parameter order is longitude before latitude.
     */
    public LocationTask(HomeActivity activity, double longitude, double latitude) {
        this.activity = activity;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            ReverseAddress address = new ReverseAddress(activity.getApplicationContext(), latitude, longitude);
            address.requestAddress();
            // A missing city is saved as an empty string, so the coordinates are still stored.
            String city = address.getCity() != null ? address.getCity() : "";
            UserLocationUtil.setUserLocation(activity.getApplicationContext(), new UserLocation(city, latitude, longitude));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        // Any exception during lookup or save yields false, which skips both refreshes.
        if (saved && !activity.isFinishing()) {
            HomeActivity.triggerBrochureRefresh(activity);
            HomeActivity.triggerCampaignUpdate(activity);
        }
    }
}
