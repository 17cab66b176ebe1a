/*
 * Looks up the device's advertising ID through Google Play services and, when a non-empty one
 * comes back, stores it under "adid" in the splash activity's private "main_prefs" preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import es.galrobex.android.presentation.ui.activities.SplashScreenActivity;

public final class AdvertisingIdFetcher implements Runnable {

    public final SplashScreenActivity activity;

    public AdvertisingIdFetcher(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        SplashScreenActivity activity = this.activity;
        if (activity == null) {
            // Throwing null raises a NullPointerException, and because this sits outside the try,
            // a missing activity is not swallowed.
            throw null;
        }
        // Any exception from the lookup or the write is discarded, and TextUtils.isEmpty rejects
        // both null and "", so in those cases any earlier stored value stays.
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
            if (adInfo != null) {
                String adId = adInfo.getId();
                if (!TextUtils.isEmpty(adId)) {
                    SharedPreferences sp = activity.getSharedPreferences("main_prefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("adid", adId);
                    editor.apply();
                }
            }
        } catch (Exception e) {}
    }
}
