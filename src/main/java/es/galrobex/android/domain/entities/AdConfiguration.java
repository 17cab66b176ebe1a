/*
 * Holds the ad display settings: whether the footer banner and the full-screen ad are shown, the
 * page where the first full-screen ad appears and how often it repeats. The constructor fills them
 * once from the JSON that BasicConfig supplies. It keeps the defaults when that JSON is null or
 * reading it fails.
 */
package es.galrobex.android.domain.entities;

import android.content.Context;

import es.galrobex.android.presentation.utils.BasicConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfiguration {

    public static final String TAG = "AdConfiguration";

    private boolean showFooterAd = BANNER_ENABLED_DEFAULT;
    private boolean showFullAd = INTERSTITIAL_ENABLED_DEFAULT;
    private int fullAdFirstPage = INTERSTITIAL_FIRST_PAGE_DEFAULT;
    private int fullAdFrecuency = INTERSTITIAL_FRECUENCY_DEFAULT;


    /**
     * These are compile-time constants, so the field initializers above can use them. With no
     * remote config, both ad kinds are off.
     */
    private static final boolean BANNER_ENABLED_DEFAULT = false;
    private static final boolean INTERSTITIAL_ENABLED_DEFAULT = false;
    private static final int INTERSTITIAL_FIRST_PAGE_DEFAULT = 4;
    private static final int INTERSTITIAL_FRECUENCY_DEFAULT = 12;


    public AdConfiguration(Context context) {

        // Any exception, including a missing key, is swallowed. Fields assigned before the failing
        // key keep their new values, and the rest stay at their defaults.
        try {
            JSONObject configJSON = BasicConfig.getInstance(context).getAdConfigurationJSON();
            if (configJSON != null) initAdConfiguration(configJSON);
        } catch (Exception e) {
            // Keep the default values
        }
    }

    private void initAdConfiguration(JSONObject configJSON) throws JSONException {
        showFooterAd = configJSON.getBoolean("showFooterAd");
        showFullAd = configJSON.getBoolean("showFullAd");
        fullAdFirstPage = configJSON.getInt("fullAdFirstPage");
        fullAdFrecuency = configJSON.getInt("fullAdFrequency");
    }

    public boolean getShowFooterAd() {
        return showFooterAd;
    }

    public boolean getShowFullAd() {
        return showFullAd;
    }

    public int getFullAdFirstPage() {
        return fullAdFirstPage;
    }

    public int getFullAdFrecuency() {
        return fullAdFrecuency;
    }
}
