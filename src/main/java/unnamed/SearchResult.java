package unnamed;

import es.galrobex.android.domain.entities.ViewerBrochure;

/**
 * The product search the older viewer shows as one brochure: each hit is a page (the hit's
 * brochure page), with per-hit brochure, page, retailer and preview image in its details.
 */
public class SearchResult extends Brochure {
    /** Whether the hits' retailer shows ads (is not a customer); null when unknown. */
    public Boolean flagged;
    public String[] previewImageUrls;

    /** The viewer's result for the search as the current version's search loader builds it, at page 1. */
    public static SearchResult from(ViewerBrochure details) {
        Brochure brochure = Brochure.from(details, 1);
        SearchResult result = new SearchResult();
        result.details = details;
        result.id = brochure.id;
        result.brochureId = brochure.brochureId;
        result.retailerId = brochure.retailerId;
        result.retailerName = brochure.retailerName;
        result.trackingInfo = brochure.trackingInfo;
        result.title = brochure.title;
        result.previewUrl = brochure.previewUrl;
        result.validFrom = brochure.validFrom;
        result.validUntil = brochure.validUntil;
        result.pageCount = brochure.pageCount;
        result.pages = brochure.pages;
        result.previewUrls = brochure.previewUrls;
        result.adsEnabled = brochure.adsEnabled;
        result.nonCustomer = brochure.nonCustomer;
        result.flagged = details.hasShowAds();
        result.previewImageUrls = details.getImageUrlsPreview();
        return result;
    }

    public boolean hasBrochures() {
        return hasPages();
    }

    public String getBrochureId(int index) {
        return details.getBrochureIdAt(index);
    }

    /** The hit's page in its own brochure. */
    public int getPageNumber(int index) {
        return details.getSearchPageAt(index);
    }

    public String getRetailerId(int index) {
        return details.getRetailerIdAt(index);
    }

    public String getRetailerName(int index) {
        return details.getRetailerNameAt(index);
    }

    public void setCurrentPage(int page) {
        this.page = page;
        this.lastReadPage = page;
    }
}
