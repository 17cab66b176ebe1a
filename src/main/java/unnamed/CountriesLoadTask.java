package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import es.galrobex.android.data.api.GalrobexApi;
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil;
import es.galrobex.android.domain.entities.Sectors;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.ui.activities.UserLocationActivity;

/**
 * The country change: off the main thread the country is stored (the device registered with its
 * server), the user's location is taken again in the new country and the sector filters are
 * cleared; then the label and marker are redrawn. The screen's result tells its caller the location changed.
 */
public class CountriesLoadTask extends AsyncTask<Void, Void, Void> {
    private final UserLocationActivity activity;
    private final Context context;
    private final String countryCode;

    public CountriesLoadTask(UserLocationActivity activity, Context context, String countryCode) {
        this.activity = activity;
        this.context = context;
        this.countryCode = countryCode;
    }

    @Override
    protected void onPreExecute() {
        activity.setResult(Activity.RESULT_OK);
        activity.setLoading(true, true);
    }

    @Override
    protected Void doInBackground(Void... params) {
        CountryUtil.setCountry(context, countryCode, false);
        GalrobexApi.alertInit(context);
        UserLocationActivity.applyCurrentLocation(activity);
        ConfigurationUtil.setUserFilterSettings(context, "");
        Sectors.getInstance().resetSectors(context);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        UserLocationActivity.refreshCityLabel(activity);
        UserLocationActivity.refreshMapMarker(activity);
        activity.setLoading(false, true);
    }
}
