package es.galrobex.android.data.helper;

import android.content.Context;

import es.galrobex.android.domain.exceptions.NoSuchKeyException;
import es.galrobex.android.presentation.utils.TrackingViewData;
import es.galrobex.android.presentation.utils.ViewTrackingManager;

/**
 * Brochure view tracking with the campaign that brought the user in. A campaign opened from a
 * push, deep link or Braze message stays set until the app goes to background, and brochure
 * views opened meanwhile are tracked as indirect views of it.
 */
public class BrochureViewTracking {

    private static final String INDIRECT_CAMPAIGN_PREFIX = "indirect_";

    private static String campaignId;

    public static String getCampaignId() {
        return campaignId;
    }

    public static void initIndirectTracking(String campaignId) {
        BrochureViewTracking.campaignId = campaignId;
    }

    public static void stopIndirectTracking() {
        campaignId = null;
    }

    /**
     * Starts the view tracking of a brochure. A view that carries no campaign of its own gets the
     * current campaign, marked as indirect.
     */
    public static void trackBrochureInitEvent(Context context, TrackingViewData trackingViewData) {
        if (trackingViewData.getCampaignId() == null && campaignId != null) {
            trackingViewData.setCampaignId(INDIRECT_CAMPAIGN_PREFIX + campaignId);
        }
        if (trackingViewData.getContext() == null) {
            trackingViewData.setContext(context);
        }
        try {
            ViewTrackingManager.getInstance().initTrackView(trackingViewData);
        } catch (NoSuchKeyException e) {
            // No view tracking URL in the configuration: the view is not tracked.
        }
    }
}
