package unnamed;

import android.content.DialogInterface;

import es.galrobex.android.ui.activities.UserLocationActivity;

/** Any close of the change-country dialog: unless a country was confirmed, the spinner goes back to the confirmed one. */
public class DismissListener implements DialogInterface.OnDismissListener {
    private final UserLocationActivity activity;

    public DismissListener(UserLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        int confirmed = UserLocationActivity.getCountryPosition(activity);
        if (activity.mCountriesSpinner.getSelectedItemPosition() != confirmed) {
            activity.mCountriesSpinner.setSelection(confirmed);
        }
    }
}
