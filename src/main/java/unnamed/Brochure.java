package unnamed;

import es.galrobex.android.domain.entities.ViewerBrochure;

/**
 * The brochure the older viewer shows: the brochure's details as the server gives them
 * (ViewerBrochure), with its pages' image URLs, the page being read and the viewer's own state.
 */
public class Brochure extends RetailerInfo {
    /** The details it was made from. */
    public ViewerBrochure details;
    /** The page shown, from 1. */
    public int page = 1;
    public int lastReadPage = 1;
    public String[] pages;
    public String[] previewUrls;
    public String shareUrl;
    public String retailerSlug;
    public String retailerCategory;
    public String locationParams;
    public boolean hasPoll;
    public boolean pollHasPicture;
    public String pollImageUrl;
    public String pollUrl;
    public Boolean adsEnabled;
    public boolean singleCoverPage;
    public boolean viewTracked;

    /** The viewer's brochure for these details, opened at the given page. */
    public static Brochure from(ViewerBrochure details, int page) {
        Brochure b = new Brochure();
        b.details = details;
        b.id = details.getBrochureId();
        b.brochureId = details.getBrochureId();
        b.campaignId = details.getCampaignId();
        b.retailerId = details.getRetailerId();
        b.retailerName = details.getRetailerName();
        // Alerts of a retailer are registered under its name.
        b.trackingInfo = details.getRetailerName();
        b.storeId = details.getStoreId();
        b.title = details.getTitle();
        b.infoUrl = details.getRetailerWebLink();
        b.url = details.getBrochurePreviewImage();
        b.previewUrl = details.getBrochurePreviewImage();
        b.validFrom = details.getValidFromDate();
        b.validUntil = details.getValidUntilDate();
        b.pageCount = details.getPageCount();
        b.pages = new String[b.pageCount];
        for (int i = 0; i < b.pageCount; i++) {
            b.pages[i] = details.getPageImageUrl(i, false);
        }
        b.previewUrls = details.getImageUrlsPreview() != null ? details.getImageUrlsPreview() : b.pages;
        b.shareUrl = details.getDirectBrochureUrl();
        b.retailerCategory = details.getBrochureSector();
        b.locationParams = details.getLocation();
        b.hasPoll = Boolean.TRUE.equals(details.hasPoll());
        b.pollHasPicture = Boolean.TRUE.equals(details.hasPollImage());
        b.pollImageUrl = details.getPollImage();
        b.pollUrl = details.getPollUrl();
        b.adsEnabled = details.hasShowAds();
        // Retailers that are not customers are those whose brochures show ads.
        b.nonCustomer = details.hasShowAds();
        b.page = page;
        b.lastReadPage = page;
        return b;
    }

    public boolean hasPages() {
        return pages != null && pages.length > 0;
    }

    /** Whether it has more than one page to turn. */
    public boolean isPaginated() {
        return pageCount > 1;
    }
}
