package unnamed;

import android.content.DialogInterface;

import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil;
import es.galrobex.android.ui.activities.UserLocationActivity;

/**
 * "Confirm" on the change-country dialog: the picked country becomes the confirmed position (so
 * the dismiss that follows keeps the spinner there) and the country change starts.
 */
public class ConfirmCountryListener implements DialogInterface.OnClickListener {
    private final UserLocationActivity activity;
    private final String countryCode;

    public ConfirmCountryListener(UserLocationActivity activity, String countryCode, UserLocationActivity owner) {
        this.activity = activity;
        this.countryCode = countryCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UserLocationActivity.setCountryPosition(activity, CountryUtil.getCountryIndexForPath(countryCode));
        UserLocationActivity.loadCountries(activity, activity.getApplicationContext(), countryCode);
        dialog.dismiss();
    }
}
