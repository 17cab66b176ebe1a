/*
 * Holds ad settings read from BasicConfig's ad configuration JSON, falling back to defaults:
 * footer and full ads off, first full ad page 4, frequency 12. The constructor reads the config
 * once. A null config leaves all defaults, and a JSON or HTTP error is logged.
 */
package de.zenrorix.android.models;

import android.content.Context;
import android.util.Log;

import de.zenrorix.android.utils.BasicConfig;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfiguration {

    static final String TAG = "AdConfiguration";
    private static final boolean INTERSTITIAL_ENABLED_DEFAULT = false;
    private static final boolean BANNER_ENABLED_DEFAULT = false;
    private static final int INTERSTITIAL_FIRST_PAGE_DEFAULT = 4;
    private static final int INTERSTITIAL_FRECUENCY_DEFAULT = 12;

    private boolean showFooterAd = false;
    private boolean showFullAd = false;
    private int fullAdFirstPage = INTERSTITIAL_FIRST_PAGE_DEFAULT;
    private int fullAdFrecuency = INTERSTITIAL_FRECUENCY_DEFAULT;

    public AdConfiguration(Context context) {
        try {
            JSONObject jsonAdConfig = BasicConfig.getInstance(context, false).getAdConfigurationJSON();
            if (jsonAdConfig != null)
                initAdConfiguration(jsonAdConfig);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException trying to get AdConfiguration");
        } catch (HttpException e) {
            Log.e(TAG, "HttpException trying to get AdConfiguration");
        }
    }

    /**
     * Fields are set in this order, and getBoolean or getInt throw JSONException on a missing or
     * mistyped key. For example, a bad fullAdFirstPage keeps both booleans from the JSON but
     * leaves the page and frequency at their defaults.
     */
    private void initAdConfiguration(JSONObject jsonObject) throws JSONException {
        showFooterAd        = jsonObject.getBoolean("showFooterAd");
        showFullAd          = jsonObject.getBoolean("showFullAd");
        fullAdFirstPage     = jsonObject.getInt("fullAdFirstPage");
        // The JSON key is spelled fullAdFrequency, while the field and getter use Frecuency.
        fullAdFrecuency     = jsonObject.getInt("fullAdFrequency");
    }

    public boolean getShowFooterAd() { return showFooterAd; }

    public boolean getShowFullAd() { return showFullAd; }

    public int getFullAdFirstPage() { return fullAdFirstPage; }

    public int getFullAdFrecuency() { return fullAdFrecuency; }
}
