/*
 * Holds the data for one brochure view in mutable fields with plain accessors: brochure, campaign,
 * origin, page, location, source, sector, retailer and a Context. Two static factories fill it in.
 * One copies a viewer brochure's current state. The other reads one position of a paged search
 * result, taking per-position brochure, page and retailer values from the brochure and the
 * location from the user's current position. Any field a factory does not set stays null, or 0 for
 * the page.
 */
package es.galrobex.android.presentation.utils;

import android.content.Context;

import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.ViewerBrochure;

public class TrackingViewData{
    private String brochureId;
    private String campaignId;
    /**
     * Keeps a reference to whatever Context the factory was given, for as long as this object
     * lives.
     */
    private Context context;
    private String locationParams;
    private String originId;
    /**
     * Set from the brochure's current page; the first factory caps it at the page count.
     */
    private int page;
    private String retailerId;
    private String retailerName;
    private String sectorId;
    private String source;

    public String getBrochureId() {
        return brochureId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public Context getContext() {
        return context;
    }

    public String getLocationParams() {
        return locationParams;
    }

    public String getOriginId() {
        return originId;
    }

    public int getPage() {
        return page;
    }

    public String getRetailerId() {
        return retailerId;
    }

    public String getRetailerName() {
        return retailerName;
    }

    public String getSectorId() {
        return sectorId;
    }

    public String getSource() {
        return source;
    }

    public void setBrochureId(String brochureId) {
        this.brochureId = brochureId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setLocationParams(String locationParams) {
        this.locationParams = locationParams;
    }

    public void setOriginId(String originId) {
        this.originId = originId;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setRetailerId(String retailerId) {
        this.retailerId = retailerId;
    }

    public void setRetailerName(String retailerName) {
        this.retailerName = retailerName;
    }

    public void setSectorId(String sectorId) {
        this.sectorId = sectorId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public static TrackingViewData getInstance(Context context, ViewerBrochure brochure){
        TrackingViewData trackingViewData = new TrackingViewData();
        trackingViewData.setContext(context);
        trackingViewData.setBrochureId(brochure.getBrochureId());
        trackingViewData.setCampaignId(brochure.getCampaignId());
        trackingViewData.setOriginId(brochure.getOriginId());
        // Don't send impossible pages
        int currentPage = brochure.getCurrentPage();
        // Caps the page at the page count: current page 12 of 10 stores 10, and page 5 stores 5.
        // Values at or below the count, including 0 or negatives, pass unchanged.
        trackingViewData.setPage(currentPage > brochure.getPageCount() ? brochure.getPageCount(): currentPage);
        trackingViewData.setLocationParams(brochure.getLocation());
        trackingViewData.setSource(brochure.getSource().toString());
        trackingViewData.setSectorId(brochure.getBrochureSector());
        trackingViewData.setRetailerId(brochure.getRetailerId());
        trackingViewData.setRetailerName(brochure.getRetailerName());

        return trackingViewData;
    }

    /**
     * Unlike the first factory, this one leaves originId null.
     */
    public static TrackingViewData getInstance(Context context, ViewerBrochure brochure, int positionInViewPager, Brochure.Source source){
        TrackingViewData trackingViewData = new TrackingViewData();
        trackingViewData.setContext(context);
        // The position picks the brochure id, page and retailer values, while the campaign and
        // sector come from the brochure as a whole.
        trackingViewData.setBrochureId(brochure.getBrochureIdAt(positionInViewPager));
        trackingViewData.setCampaignId(brochure.getCampaignId());
        // The search page is stored as given, without the cap the first factory applies.
        trackingViewData.setPage(brochure.getSearchPageAt(positionInViewPager));
        // Location comes from the user's current location rather than from the brochure's stored
        // location.
        trackingViewData.setLocationParams(UserLocationUtil.getUserLocation(context).getUrlCoordinatesParams());
        // The source is taken from the argument, not from the brochure.
        trackingViewData.setSource(source.toString());
        trackingViewData.setSectorId(brochure.getBrochureSector());
        trackingViewData.setRetailerId(brochure.getRetailerIdAt(positionInViewPager));
        trackingViewData.setRetailerName(brochure.getRetailerNameAt(positionInViewPager));

        return trackingViewData;
    }
}
