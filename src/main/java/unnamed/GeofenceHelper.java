package unnamed;

import android.content.Context;

import de.zenrorix.android.utils.Settings;
import es.galrobex.android.data.jsonmodel.Mall;
import es.galrobex.android.service.GeofenceIntentService;
import es.galrobex.android.ui.activities.HomeActivity;

/**
 * Mall geofences of the old home screen: whether they are switched on in the settings, marking
 * the screen as listening for them and starting the service that arms them, and the mall a
 * geofence push asks to open.
 */
public class GeofenceHelper {
    public GeofenceHelper(HomeActivity activity) {
        attach(activity);
    }

    public static boolean isEnabled(Context context) {
        return Settings.getInstance(context).isGeofencingActivated(context);
    }

    public static void attach(HomeActivity activity) {
        HomeActivity.setGeofenceActive(activity, true);
        GeofenceIntentService.startGeofenceService(activity);
    }

    /**
     * The watched mall of that name, for the mall screen; null when it is no longer watched. The
     * mall screen has no way to open on its stores tab, so storesTab is not used.
     */
    public static Mall openMall(HomeActivity activity, String mall, boolean storesTab) {
        return GeofenceParser.findMall(activity, mall);
    }
}
