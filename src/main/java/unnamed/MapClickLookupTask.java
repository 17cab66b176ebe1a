package unnamed;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import es.galrobex.android.presentation.utils.UserLocationUtil;
import es.galrobex.android.ui.activities.UserLocationActivity;

/**
 * A tap on the map: a point inside the selected country becomes the user's location (its city
 * looked up, the map centred on it, chosen by hand); a point outside is ignored. The map's
 * progress is cleared either way.
 */
public class MapClickLookupTask extends AsyncTask<Void, Void, Boolean> {
    private final UserLocationActivity activity;
    private final LatLng latLng;

    public MapClickLookupTask(UserLocationActivity activity, LatLng latLng) {
        this.activity = activity;
        this.latLng = latLng;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return UserLocationUtil.isUserLocationInSelectedCountry(activity.getApplicationContext(),
                latLng.latitude, latLng.longitude);
    }

    @Override
    protected void onPostExecute(Boolean insideCountry) {
        if (insideCountry) {
            UserLocationActivity.lookupCityAndCenterMap(activity, latLng.latitude, latLng.longitude);
            UserLocationUtil.setMode(activity.getApplicationContext(), UserLocationUtil.Mode.MANUAL);
        }
        activity.setLoading(false, false);
    }
}
