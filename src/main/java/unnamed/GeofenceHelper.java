package unnamed;

import android.content.Context;

import de.zenrorix.android.utils.Settings;
import es.galrobex.android.service.GeofenceIntentService;
import es.galrobex.android.ui.activities.HomeActivity;

/**
 * Mall geofences of the old home screen: whether they are switched on in the settings, marking
 * the screen as listening for them and starting the service that arms them, and the mall a
 * geofence push asks to open.
 */
public class GeofenceHelper {
    public static String mallName;
    public static boolean openStoresTab;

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

    public static void openMall(HomeActivity activity, String mall, boolean storesTab) {
        mallName = mall;
        openStoresTab = storesTab;
    }
}
