/*
 * Reads "referrer" or "origin" string extras from a broadcast; when both qualify, the referrer is
 * used. A campaign referrer ("utm_campaign=<target>&utm_country=<country>") builds a HomeActivity
 * search intent. The intent is kept in static fields and starts immediately only if HomeActivity
 * already exists and the country matches; otherwise it waits for initCampaignBrochureView. An
 * origin string ("campaign_source=…&source_campaign_id=…[&retailer_id=…][&country=…]") is passed
 * to OriginCampaignTrackingManager, and can open a retailer view. The static intent and country
 * are shared by every receiver instance and by the callers of the static methods.
 */
package es.galrobex.android.presentation.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil;
import es.galrobex.android.presentation.ui.home_screen.HomeActivity;
import es.galrobex.android.presentation.utils.OriginCampaignTrackingManager;

import java.util.Locale;

public class CampaignCustomTrackingReceiver extends BroadcastReceiver {

    private static final String prefix_campaign = "utm_campaign=";
    private static final String prefix_country = "&utm_country=";

    private static final String prefix_source = "campaign_source=";
    private static final String prefix_install = "&source_campaign_id=";

    private static final String prefix_retailer = "&retailer_id=";

    private static final String prefix_campaign_country = "&country=";

    private Context mContext;
    /**
     * Pending campaign intent; non-null means hasReceivedInstallationCampaign returns true.
     */
    private static Intent intent;
    private static String campaignCountry;
    private String campaignTarget;

    public static String getCampaignCountry() {
        return campaignCountry;
    }

    public static boolean hasReceivedInstallationCampaign() {
        return intent != null;
    }

    /**
     * Expects the string to start with the campaign key. "utm_campaign=milk&utm_country=ES" gives
     * target "milk" and country "es". A missing country key (-1) or one placed before the target
     * span ends parsing.
     */
    private void initActionForCampaignReferrer(String referrer) {
        int countryIndex = referrer.indexOf(prefix_country);
        if (countryIndex < prefix_campaign.length()) {
            return;
        }
        String target = referrer.substring(prefix_campaign.length(), countryIndex);
        campaignCountry = referrer.substring(countryIndex + prefix_country.length()).toLowerCase(Locale.getDefault());
        campaignTarget = target;
        if (!TextUtils.isEmpty(campaignTarget)) {
            initSearch();
        }
    }

    private void initActionForOriginReferrer(String referrer) {
        int installIndex = referrer.indexOf(prefix_install);
        if (installIndex < prefix_source.length()) {
            return;
        }
        String source = referrer.substring(prefix_source.length(), installIndex);

        // Both delimiters default to the string end, so an absent trailing key lets the previous
        // value run to the end.
        int firstDelimeter = referrer.length();
        int secondDelimeter = referrer.length();

        String country = "";
        String retailer = "";

        boolean hasRetailer = referrer.contains(prefix_retailer);
        if (hasRetailer) {

            // Retailer runs from its key to the country key, or to the end if there is none. The
            // country is only read here, so a retailer view needs both keys.
            firstDelimeter = referrer.indexOf(prefix_retailer);

            if (referrer.contains(prefix_campaign_country)) {
                secondDelimeter = referrer.indexOf(prefix_campaign_country);
                country = referrer.substring(referrer.indexOf(prefix_campaign_country) + prefix_campaign_country.length());
            }

            int retailerStart = firstDelimeter + prefix_retailer.length();
            // Keys in an unexpected order end parsing with nothing tracked.
            if (secondDelimeter < retailerStart) {
                return;
            }
            retailer = referrer.substring(retailerStart, secondDelimeter);
        } else if (referrer.contains(prefix_campaign_country)) {
            firstDelimeter = referrer.indexOf(prefix_campaign_country);
        }

        // "campaign_source=mail&source_campaign_id=3D42&retailer_id=shop&country=es" gives source
        // "mail", id "42", retailer "shop" and country "es".
        int campaignIdStart = installIndex + prefix_install.length();
        if (firstDelimeter < campaignIdStart) {
            return;
        }
        String campaignId = referrer.substring(campaignIdStart, firstDelimeter);
        if (!TextUtils.isEmpty(campaignId) && campaignId.startsWith("3D")) {
            // Quitamos el prefijo 3D del identificador
            campaignId = campaignId.substring(2);
        }

        OriginCampaignTrackingManager.OriginData data = new OriginCampaignTrackingManager.OriginData(source, campaignId);
        OriginCampaignTrackingManager.track(mContext, data, true);

        if (!TextUtils.isEmpty(retailer) && !TextUtils.isEmpty(country)) {
            // Compared exactly with the current country path, without the lower-casing used for
            // referrers.
            if (country.equals(CountryUtil.getCountryPath(mContext))) {
                data.setRetailerName(retailer);
                OriginCampaignTrackingManager.initBrochureRetailerView(mContext, data);
            }
        }
    }

    /**
     * Starts the pending intent and clears the static state; callers should first check
     * hasReceivedInstallationCampaign.
     */
    public static void initCampaignBrochureView(Activity mainActivity) {
        HomeActivity.setHasCreated(true);
        mainActivity.startActivity(intent);
        intent = null;
        campaignCountry = null;
    }

    private void initSearch() {
        intent = new Intent(mContext, HomeActivity.class);
        intent.putExtra("xcountryCode", campaignCountry);
        intent.addCategory("SEARCH");
        intent.putExtra("xsearchQuery", campaignTarget);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (HomeActivity.getHasCreated()) {
            // If HomeActivity does not exist yet, or the country differs, the intent stays pending
            // in the static field.
            if (campaignCountry != null && campaignCountry.equals(CountryUtil.getCountryPath(mContext))) {
                mContext.startActivity(intent);
                intent = null;
                campaignCountry = null;
            }
        }
    }

    private boolean isCampaignOrigin(String content) {

        return content.contains(prefix_source) &&
                content.contains(prefix_install);
    }

    private boolean isCampaignReferrer(String content) {

        return content.contains(prefix_campaign) &&
                content.contains(prefix_country);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored per broadcast so the parsing helpers can reach a Context.
        mContext = context;
        Bundle extras = intent.getExtras();
        if (extras != null) {

            String referrer = extras.getString("referrer");

            String origin = extras.getString("origin");

            boolean isCampaignReferrer = !TextUtils.isEmpty(referrer) && isCampaignReferrer(referrer);
            boolean isCampaignOrigin = !TextUtils.isEmpty(origin) && isCampaignOrigin(origin);

            if (isCampaignReferrer) {
                initActionForCampaignReferrer(referrer);

            } else if (isCampaignOrigin) {
                initActionForOriginReferrer(origin);
            }
        }
    }
}
