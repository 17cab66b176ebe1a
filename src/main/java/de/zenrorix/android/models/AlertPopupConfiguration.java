/*
 * Holds alert popup thresholds read from BasicConfig's alert popup configuration JSON. The
 * defaults are 2 retailer denials, 3 total denials, 8 brochure pages and 50 brochure views. The
 * constructor reads the config once. A null config keeps all defaults, and a JSON or HTTP error is
 * logged instead of thrown.
 */
package de.zenrorix.android.models;

import android.content.Context;
import android.util.Log;

import de.zenrorix.android.utils.BasicConfig;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertPopupConfiguration {

    static final String TAG = AlertPopupConfiguration.class.getSimpleName();

    private static final int MAX_RETAILER_DENY_NUMBER_TO_SHOW_ADD_DIALOG_DEFAULT = 2;
    private static final int MAX_TOTAL_DENY_NUMBER_TO_SHOW_ADD_DIALOG_DEFAULT = 3;
    private static final int BROCHURE_PAGES_TO_SHOW_DEFAULT = 8;
    private static final int REACTIVATE_ON_BROCHURE_VIEW_COUNT_DEFAULT = 50;

    private int mRetailerDenyNumber = MAX_RETAILER_DENY_NUMBER_TO_SHOW_ADD_DIALOG_DEFAULT;
    private int mTotalDenyNumber = MAX_TOTAL_DENY_NUMBER_TO_SHOW_ADD_DIALOG_DEFAULT;
    private int mBrochurePagesToShowAlert = BROCHURE_PAGES_TO_SHOW_DEFAULT;
    private int mReactivateOnBrochureViewCount = REACTIVATE_ON_BROCHURE_VIEW_COUNT_DEFAULT;

    public AlertPopupConfiguration(Context context) {
        try {
            JSONObject jsonConfig = BasicConfig.getInstance(context, false).getAlertPopupConfigurationJSON();
            if (jsonConfig != null)
                initAlertPopupConfiguration(jsonConfig);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException trying to get AlertPopupConfiguration");
        } catch (HttpException e) {
            Log.e(TAG, "HttpException trying to get AlertPopupConfiguration");
        }
    }

    /**
     * Fields are set in order, and a missing or mistyped key throws JSONException. Fields assigned
     * before the failing key keep their JSON values, and the remaining ones keep their defaults.
     * The JSON keys differ from the field names; for example, disableByRetailerOnCount fills
     * mRetailerDenyNumber.
     */
    private void initAlertPopupConfiguration(JSONObject jsonObject) throws JSONException {
        mRetailerDenyNumber         = jsonObject.getInt("disableByRetailerOnCount");
        mTotalDenyNumber            = jsonObject.getInt("disableByGeneralOnCount");
        mBrochurePagesToShowAlert   = jsonObject.getInt("brochurePagesToShow");
        // The key must match reactivareOnBrochureViewsCount exactly as written here, or this field
        // and the load fail.
        mReactivateOnBrochureViewCount = jsonObject.getInt("reactivareOnBrochureViewsCount");
    }

    public int getRetailerDenyNumber() { return mRetailerDenyNumber; }

    public int getTotalDenyNumber() { return mTotalDenyNumber; }

    /**
     * Returns the value read from the brochurePagesToShow key, or 8 by default.
     */
    public int getBrochureViewsToShowAlert() { return mBrochurePagesToShowAlert; }

    public int getReactivateOnBrochureViewCount() { return mReactivateOnBrochureViewCount; }
}
