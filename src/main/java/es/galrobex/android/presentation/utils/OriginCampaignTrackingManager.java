/*
 * Stores campaign origin data in private SharedPreferences, opens SearchActivity for a retailer at
 * most once, and reports installation campaigns to a server in the background. The two-argument
 * track rebuilds OriginData from the saved origin id and source when the campaign is not yet
 * marked tracked. It then hands that data to the three-argument track, which saves it, may launch
 * the retailer view, builds a "trackInstallationCampaign" URL and starts trackInBackground. The
 * tracked flag is saved as true before the request completes, and the background task writes back
 * the earlier value when the request throws or returns no JSON.
 */
package es.galrobex.android.presentation.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.presentation.ui.search.SearchActivity;

import java.util.concurrent.RejectedExecutionException;

import org.json.JSONObject;

public class OriginCampaignTrackingManager {
    private static final String TAG = "CampaignTrackingManager";
    private static String PREFS_ORIGIN_CAMPAIGN = "prefs_origin_campaign";
    private static String PREFS_ORIGIN_KEY = "prefs_origin_key";
    private static String PREFS_SOURCE_KEY = "prefs_source_key";
    /**
     * Flag read by the two-argument track to decide whether reporting is still pending.
     */
    private static String PREFS_ORIGIN_TRACKED_KEY = "prefs_origin_tracked_key";
    private static String PREFS_RETAILER_NAME_KEY = "prefs_retailer_name_key";
    /**
     * Set once the retailer view has been launched, so it is not launched a second time.
     */
    private static String PREFS_RETAILER_SHOWN_KEY = "prefs_retailer_shown_key";

    /**
     * Stays null until a non-null context reaches checkSharedPreferences, so
     * getCampaignPreferences returns null before then.
     */
    private static SharedPreferences campaignPreferences;

    public static void initCampaignPreferences(final Context context) {
        checkSharedPreferences(context);
    }

    public static String getOriginTrackedKey() {
        return PREFS_ORIGIN_TRACKED_KEY;
    }

    public static SharedPreferences getCampaignPreferences() {
        return campaignPreferences;
    }

    private static void checkSharedPreferences(final Context context) {
        if (context != null && campaignPreferences == null) {
            campaignPreferences = context.getSharedPreferences(PREFS_ORIGIN_CAMPAIGN, Context.MODE_PRIVATE);
        }
    }

    /**
     * Does nothing for a null context, null data or an empty retailer name. The retailer name is
     * parsed as the URI of a VIEW intent to SearchActivity. NEW_TASK allows a non-activity context
     * to start it, and CLEAR_TOP brings an existing SearchActivity forward with the activities
     * above it cleared.
     */
    public static void initBrochureRetailerView(final Context context, final OriginData originData) {
        if (context != null && originData != null && !TextUtils.isEmpty(originData.getRetailerName())) {
            // show retailer directly
            String webAddress = originData.getRetailerName();
            Intent intent = new Intent(context, SearchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(webAddress));
            context.startActivity(intent);
        }
    }

    /**
     * Builds every change in one editor and applies it once at the end. Nothing is written for a
     * null context, null data, or data with an empty retailer name that is also incomplete.
     */
    public static void track(final Context context, final OriginData originData, final boolean isNew) {
        if (context != null) {
            checkSharedPreferences(context);
            SharedPreferences.Editor campaignEditor = campaignPreferences.edit();
            boolean wasTracked = campaignPreferences.getBoolean(PREFS_ORIGIN_TRACKED_KEY, false);
            boolean retailerShown = campaignPreferences.getBoolean(PREFS_RETAILER_SHOWN_KEY, false);
            // A new campaign starts untracked whatever was stored. For example, with the stored
            // flag true, isNew true and no installation id, the flag is saved as false.
            boolean tracked = !isNew ? wasTracked : false;
            boolean edit = false;
            if (originData != null) {
                // Check the retailer name first and save it even if the data is incomplete,
                if (!TextUtils.isEmpty(originData.getRetailerName())) {
                    campaignEditor.putString(PREFS_RETAILER_NAME_KEY, originData.getRetailerName());
                    edit = true;
                }
                // then check if the object can be used
                if (originData.isComplete()) {
                    String originId = originData.getOriginId();
                    String source = originData.getSource();
                    // The retailer name and installation id must both be present and the shown
                    // flag still unset. The flag goes into the editor before the launch and is
                    // persisted by the apply at the end.
                    if (!TextUtils.isEmpty(originData.getRetailerName()) &&
                            !retailerShown &&
                            !TextUtils.isEmpty(originData.getInstallationId())) {
                        campaignEditor.putBoolean(PREFS_RETAILER_SHOWN_KEY, true);
                        // init the retailer
                        initBrochureRetailerView(context, originData);
                    }
                    // save origin data regardless of installation status
                    campaignEditor.putString(PREFS_ORIGIN_KEY, originId);
                    campaignEditor.putString(PREFS_SOURCE_KEY, source);
                    // if we have installation data we try to track the campaign
                    if (!TextUtils.isEmpty(originData.getInstallationId())) {
                        // get udid saved before
                        SharedPreferences installParamsPrefs = context.getSharedPreferences("PREF_INSTALL_PARAMS", Context.MODE_PRIVATE);
                        // May be null if nothing was stored under this key; it is passed to the
                        // URL builder as it is.
                        String udid = installParamsPrefs.getString("KEY_INSTALLATION_ID", null);
                        // build params
                        final UrlBuilder urlBuilder = new UrlBuilder(context, "trackInstallationCampaign")
                                .param("campaignSource", source)
                                .param("campaignTaskId", originId)
                                .param("isNew", Boolean.toString(!wasTracked))
                                .param("udid", udid);
                        // The "isNew" parameter above is the inverse of wasTracked, so a first
                        // report sends "true". wasTracked is handed over as the value to restore
                        // if the request fails.
                        trackInBackground(context, urlBuilder, wasTracked);
                        tracked = true;
                    }
                    // Without an installation id, tracked keeps its starting value from above.
                    campaignEditor.putBoolean(PREFS_ORIGIN_TRACKED_KEY, tracked);
                    edit = true;
                }
            }
            if (edit) {
                campaignEditor.apply();
            }
        }
    }

    /**
     * tracked is the value written back to the tracked flag when the request fails.
     */
    private static void trackInBackground(Context context, final UrlBuilder urlBuilder, final boolean tracked) {
        if (context != null) {
            AsyncTask<Void, Void, JSONObject> getCampaignUrlTask = new AsyncTask<Void, Void, JSONObject>() {

                @Override
                protected JSONObject doInBackground(Void... pathObject) {
                    JSONObject jsonObject = null;
                    try {
                        String jsonUrl = urlBuilder.buildUrl();
                        jsonObject = WebHelper.getHttpJson(jsonUrl);
                    } catch (Exception ex) {
                        // Makes sure the preferences handle exists before writing, since this runs
                        // on a worker thread.
                        initCampaignPreferences(context);
                        // on error, restore the previous tracked state
                        OriginCampaignTrackingManager.getCampaignPreferences().edit()
                                .putBoolean(getOriginTrackedKey(), tracked)
                                .apply();
                    }
                    return jsonObject;
                }

                @Override
                protected void onPostExecute(JSONObject campaignJSONObject) {
                    // An exception caught in doInBackground also yields null, so in that case the
                    // same value is written a second time here.
                    if (campaignJSONObject == null) {
                        initCampaignPreferences(context);
                        OriginCampaignTrackingManager.getCampaignPreferences().edit()
                                .putBoolean(getOriginTrackedKey(), tracked)
                                .apply();
                    }
                    super.onPostExecute(campaignJSONObject);
                }
            };
            try {
                // Runs on the parallel thread pool rather than the serial default. A rejected task
                // is dropped silently, so no request is sent and neither restore step runs.
                getCampaignUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException ex) {
            }
        }
    }

    /**
     * Skips an empty installationId and a campaign already flagged as tracked. It passes isNew as
     * false so the stored flag is the starting value. If no origin was saved, the rebuilt data is
     * incomplete and has no retailer name, so nothing is written.
     */
    public static void track(final Context context, final String installationId) {
        if (context != null && !TextUtils.isEmpty(installationId)) {
            // check shared preferences
            checkSharedPreferences(context);
            // if campaign is already tracked we don't track it again
            if (!campaignPreferences.getBoolean(PREFS_ORIGIN_TRACKED_KEY, false)) {
                String originKey = campaignPreferences.getString(PREFS_ORIGIN_KEY, null);
                String originSource = campaignPreferences.getString(PREFS_SOURCE_KEY, null);
                OriginData originData = new OriginData(originSource, originKey);
                originData.setInstallationId(installationId);
                track(context, originData, false);
            }
        }
    }

    /**
     * Holds one campaign origin. The retailer name, installation id and country are set through
     * setters, and this manager never reads the country.
     */
    public static class OriginData {
        private String mOriginId;
        private String mSource;
        private String mCountry;
        private String mInstallationId;

        public void setRetailerName(String retailerName) {
            mRetailerName = retailerName;
        }

        private String mRetailerName;

        public OriginData(String source, String originId) {
            mOriginId = originId;
            mSource = source;
        }

        public String getCountry() {
            return mCountry;
        }

        public String getInstallationId() {
            return mInstallationId;
        }

        public void setInstallationId(String installationId) {
            mInstallationId = installationId;
        }

        public String getOriginId() {
            return mOriginId;
        }

        public String getRetailerName() {
            return mRetailerName;
        }

        public String getSource() {
            return mSource;
        }

        /**
         * Needs only a non-empty origin id and source; the installation id and retailer name are
         * not required. For example, source "a" with an empty origin id gives false.
         */
        public boolean isComplete() {
            boolean isComplete = true;
            if (TextUtils.isEmpty(mOriginId) || TextUtils.isEmpty(mSource)) {
                isComplete = false;
            }
            return isComplete;
        }

        public void setCountry(String country) {
            mCountry = country;
        }
    }
}
