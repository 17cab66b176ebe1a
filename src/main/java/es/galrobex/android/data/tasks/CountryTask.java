/*
 * Saves a new country code and re-creates the alerts on a background thread, then tells the
 * listener on the main thread that the country changed. The country is stored before alertInit
 * runs, and the listener fires only after both steps have finished.
 */
package es.galrobex.android.data.tasks;

import android.content.Context;
import android.os.AsyncTask;

import es.galrobex.android.data.api.GalrobexApi;
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil;
import es.galrobex.android.presentation.listener.CountryChangedListener;

public class CountryTask extends AsyncTask<Void, Void, Void> {

    private Context mContext;

    private String mCountryCode;

    private CountryChangedListener mListener;

    public CountryTask(Context context,
                       String countryCode,
                       CountryChangedListener listener) {

        this.mContext = context;

        this.mCountryCode = countryCode;

        this.mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return applyCountry();
    }

    public Void applyCountry() {
        // The third argument, false, is passed through unchanged to CountryUtil.
        CountryUtil.setCountry(mContext, mCountryCode, false);
        //Re-initialize the alerts for the new country
        GalrobexApi.alertInit(mContext);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        this.mListener.onCountryChanged();
        super.onPostExecute(aVoid);
    }
}
