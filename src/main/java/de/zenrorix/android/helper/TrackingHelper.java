/*
 * Sends brochure-view events to analytics and view tracking, and keeps the active push campaign in
 * static fields so later brochure views are attributed to it. A push-sourced view sets the
 * campaign, resetCampaignTracking parks it, and recoverCampaignTracking restores it if called
 * within a few seconds.
 */
package de.zenrorix.android.helper;

import de.zenrorix.android.utils.AnalyticsManager;
import de.zenrorix.android.utils.SectorAdeventManager;
import de.zenrorix.android.utils.TrackingViewData;
import de.zenrorix.android.utils.ViewTrackingManager;

import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpException;

public class TrackingHelper {
    private static final String TAG = "TrackingHelper";

    private static final String PAGE_TYPE_VALUE = "PageType";
    private static final String PAGE_VALUE = "Page";

    private static final String INDIRECT_CAMPAIGN_PREFIX = "indirect_";
    /**
     * Compared after integer division, so a gap of up to 5.999 seconds still recovers.
     */
    private static final long SECONDS_TO_RECOVER_CAMPAIGN_TRACKING = 5;

    private static String campaignId;
    private static String previousCampaignId;
    private static Date campaignTrackingResetDate;

    public static void trackBrochureInitEvent(TrackingViewData trackingViewData) {
        HashMap<String, String> params = new HashMap<>();
        params.put(PAGE_VALUE, String.valueOf(trackingViewData.getPage()));
        params.put(PAGE_TYPE_VALUE, String.valueOf(trackingViewData.getSource()));

        // Only a view whose source is "Push" and which carries a campaign id starts a campaign,
        // clearing any parked one.
        if (trackingViewData.getCampaignId() != null && trackingViewData.getSource().equals("Push")) {
            campaignId = trackingViewData.getCampaignId();
            previousCampaignId = null;
            campaignTrackingResetDate = null;
        } else if (campaignId != null) {
            params.put("Campaign", campaignId);
            trackingViewData.setCampaignId(INDIRECT_CAMPAIGN_PREFIX + campaignId);
        }

        AnalyticsManager.logEvent("BrochureView", params, true);

        try {
            // A failed view-tracking request is ignored so the adeven events below are still sent.
            ViewTrackingManager.getInstance().initTrackView(trackingViewData);
        } catch (HttpException e) {
            // nothing to do here
        }

        AnalyticsManager.trackAdevenEvent("ADEVEN_EVENT_TOKEN");
        AnalyticsManager.trackAdevenEvent(SectorAdeventManager.getAdeventFromSector(trackingViewData.getSectorId()));
    }

    public static void initCampaignTracking(String campaignId) {
        TrackingHelper.campaignId = campaignId;
    }

    public static void resetCampaignTracking() {
        campaignTrackingResetDate = new Date();
        previousCampaignId = campaignId;
        campaignId = null;
    }

    public static void recoverCampaignTracking() {
        // Both values are set only by resetCampaignTracking and are cleared on recovery or by a
        // new push campaign.
        if (campaignTrackingResetDate != null && previousCampaignId != null) {
            long currentTime = new Date().getTime();
            long resetDateTime = campaignTrackingResetDate.getTime();
            long secondsDifference = (currentTime - resetDateTime) / 1000;

            if (secondsDifference <= SECONDS_TO_RECOVER_CAMPAIGN_TRACKING) {
                campaignId = previousCampaignId;
                previousCampaignId = null;
                campaignTrackingResetDate = null;
            }
        }
    }
}
