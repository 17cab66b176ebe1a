/*
 * Gives static access to ad settings by creating one shared AdConfiguration on first use and
 * reusing it for every later call. Each getter first makes sure the configuration exists and then
 * reads a single value from it.
 */
package es.galrobex.android.presentation.utils;

import android.content.Context;

import es.galrobex.android.domain.entities.AdConfiguration;

public abstract class AdUtil {

    /**
     * Built from the first Context passed in; Contexts passed on later calls are not used once
     * this is set.
     */
    private static AdConfiguration adConfiguration;

    private static void checkAdConfiguration(Context context) {
        if (adConfiguration == null) {
            adConfiguration = new AdConfiguration(context);
        }
    }

    public static int getPageToFirstFullAd(Context context) {
        checkAdConfiguration(context);
        return adConfiguration.getFullAdFirstPage();
    }

    public static int getPageToOtherFullAd(Context context) {
        checkAdConfiguration(context);
        // Returns the configured frequency for full ads that follow the first one.
        return adConfiguration.getFullAdFrecuency();
    }

    public static boolean isBannerEnabled(Context context) {
        checkAdConfiguration(context);
        return adConfiguration.getShowFooterAd();
    }

    public static boolean isInterstitialEnabled(Context context) {
        checkAdConfiguration(context);
        return adConfiguration.getShowFullAd();
    }
}
