package unnamed;

/** The campaign of the push that last opened the old home screen (xcampaignId). */
public final class CampaignTracker {
    public static String campaignId;

    private CampaignTracker() {
    }
}
