package unnamed;

import android.os.AsyncTask;

import es.galrobex.android.ui.activities.UserLocationActivity;

/**
 * The detect-location button's work: the device's last fix (or the stored point) becomes the
 * user's location off the main thread; then the label and marker are redrawn and the map's
 * progress is cleared.
 */
public class LocateTask extends AsyncTask<Void, Void, Void> {
    private final UserLocationActivity activity;

    public LocateTask(UserLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        UserLocationActivity.applyCurrentLocation(activity);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        UserLocationActivity.refreshCityLabel(activity);
        UserLocationActivity.refreshMapMarker(activity);
        activity.setLoading(false, false);
    }
}
