/*
 * Turns a campaign broadcast into an in-app search or into origin tracking, using one of two
 * extras. A "referrer" of the form utm_campaign=<query>&utm_country=<code> becomes a HomeActivity
 * search intent. That intent is started at once when HomeActivity is started and the country
 * matches; otherwise it is parked in the static fields for startPendingSearch. If the referrer
 * does not parse, an "origin" of the form campaign_source=<src>&source_campaign_id=<id>,
 * optionally followed by &retailer_id= and &country=, is split and passed to
 * OriginCampaignTrackingManager.track. A referrer that parses wins, and the origin is then
 * ignored.
 */
package es.galrobex.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil;
import es.galrobex.android.presentation.utils.OriginCampaignTrackingManager;
import es.galrobex.android.ui.activities.HomeActivity;

import java.util.Locale;

/**
 * {@link BroadcastReceiver} used to receive {@link android.content.Intent}s containing custom campaign tracking tags.
 */
public class CampaignCustomTrackingReceiver extends BroadcastReceiver
{
    /**
     * Kept static so a search built while HomeActivity is not started, or for another country,
     * outlives this receiver instance until HomeActivity starts it through startPendingSearch.
     */
    private static Intent searchIntent = null;

    /**
     * Lowercased country of the parked search, shared by all instances together with searchIntent
     * and cleared along with it.
     */
    private static String countryCode = null;

    private String searchQuery = null;

    private Context context = null;

    public CampaignCustomTrackingReceiver()
    {
    }

    /**
     * Starts the search kept while HomeActivity was not started, once the campaign country is the
     * current one.
     */
    public static void startPendingSearch(Context context)
    {
        // A missing intent or country, or a country other than CountryUtil.getCountryPath, leaves
        // the parked search in place for a later call.
        if (searchIntent != null && countryCode != null && countryCode.equals(CountryUtil.getCountryPath(context)))
        {
            context.startActivity(searchIntent);
            searchIntent = null;
            countryCode = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        this.context = context;
        // Retrieve extra data included in the Intent
        Bundle bundle = intent.getExtras();

        if (bundle != null)
        {
            String referrer = bundle.getString("referrer");

            String origin = bundle.getString("origin");

            // Keys are read at fixed offsets: the separator search and the later key substring
            // both start just past "utm_campaign=", so the referrer is expected to begin with it.
            // A null or empty extra gives -1 and skips this branch.
            int referrerCountryIndex = TextUtils.isEmpty(referrer) ? -1 : referrer.indexOf("&utm_country=", ("utm_campaign=").length());

            int sourceCampaignIndex = TextUtils.isEmpty(origin) ? -1 : origin.indexOf("&source_campaign_id=", "campaign_source=".length());

            if (!TextUtils.isEmpty(referrer) &&
                    referrer.contains("utm_campaign=") &&
                    referrerCountryIndex >= 0)
            {
                // key
                String key = referrer.substring(("utm_campaign=").length(), referrerCountryIndex);
                // value
                referrer = referrer.substring(referrerCountryIndex + ("&utm_country=").length()).toLowerCase(Locale.ROOT);

                // Example: "utm_campaign=shoes&utm_country=ES" has the separator at 18, so the key
                // is substring(13, 18) = "shoes" and the country is substring(31) lowercased to
                // "es".
                countryCode = referrer;
                searchQuery = key;

                // An empty key builds no intent and leaves any earlier parked intent in place.
                if (!TextUtils.isEmpty(searchQuery))
                {
                    searchIntent = new Intent(this.context, HomeActivity.class);
                    searchIntent.putExtra("xcountryCode", countryCode);
                    searchIntent.addCategory("SEARCH");
                    searchIntent.putExtra("xsearchQuery", searchQuery);
                    searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // Starts the search only when HomeActivity is already started and the campaign
                    // country equals the current country code; otherwise the intent stays in the
                    // static field until HomeActivity starts.
                    if (HomeActivity.isStarted && countryCode != null && countryCode.equals(CountryUtil.getCountryPath(this.context)))
                    {
                        this.context.startActivity(searchIntent);
                        searchIntent = null;
                        countryCode = null;
                    }
                }
            }
            else if (!TextUtils.isEmpty(origin) &&
                    origin.contains("campaign_source=") &&
                    sourceCampaignIndex >= 0)
            {
                // Extract tracking parameters
                String campaignSource = origin.substring("campaign_source=".length(), sourceCampaignIndex);

                // Example: in
                // "campaign_source=mail&source_campaign_id=3D42&retailer_id=77&country=es" the
                // source is "mail". The id runs from 40 to the retailer separator at 44, the
                // retailer id runs from 57 to the country separator at 59, and the country is
                // "es".
                int sourceCampaignIdStart = sourceCampaignIndex + "&source_campaign_id=".length();
                
                int endIndex = origin.length();
                
                int endIndexCountry = origin.length();

                String country = "";

                String retailerId = "";

                int retailerIndex = origin.indexOf("&retailer_id=", sourceCampaignIdStart);

                if (retailerIndex >= 0)
                {
                    endIndex = retailerIndex;

                    int retailerIdStart = retailerIndex + "&retailer_id=".length();

                    int countryIndex = origin.indexOf("&country=", retailerIdStart);

                    // A country is read only after a retailer id. Without one, &country= merely
                    // ends the campaign id and country stays empty, which skips the retailer
                    // tracking.
                    if (countryIndex >= 0)
                    {
                        endIndexCountry = countryIndex;
                        country = origin.substring(countryIndex + "&country=".length());
                    }

                    retailerId = origin.substring(retailerIdStart, endIndexCountry);
                }
                else if (origin.indexOf("&country=", sourceCampaignIdStart) >= 0)
                {
                    endIndex = origin.indexOf("&country=", sourceCampaignIdStart);
                }

                String sourceCampaignId = origin.substring(sourceCampaignIdStart, endIndex);
                
                // A leading "3D" is stripped once, so "3D42" becomes "42".
                if (!TextUtils.isEmpty(sourceCampaignId) && sourceCampaignId.startsWith("3D")) {
                    sourceCampaignId = sourceCampaignId.substring("3D".length());
                }

                OriginCampaignTrackingManager.OriginData campaignTracking = new OriginCampaignTrackingManager.OriginData(campaignSource, sourceCampaignId);
                // Every parsed origin is tracked with true. A second call with false follows,
                // reusing the same OriginData with the retailer set, only when retailer id and
                // country are non-empty and the country equals CountryUtil.getCountryPath.
                OriginCampaignTrackingManager.track(this.context, campaignTracking, true);
                if (!TextUtils.isEmpty(retailerId) && !TextUtils.isEmpty(country) && country.equals(CountryUtil.getCountryPath(this.context)))
                {
                    campaignTracking.setRetailerName(retailerId);
                    OriginCampaignTrackingManager.track(this.context, campaignTracking, false);
                }
            }
        }
    }
}
