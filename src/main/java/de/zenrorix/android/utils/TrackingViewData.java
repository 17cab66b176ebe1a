/*
 * Holds the data for tracking one viewed brochure: its ids, campaign, page, location, traffic
 * source, sector and retailer, together with a Context. The static factory copies these values
 * from a ViewerBrochure once, and the setters let callers change any of them afterwards.
 */
package de.zenrorix.android.utils;

import android.content.Context;

import de.zenrorix.android.models.ViewerBrochure;

public class TrackingViewData {

	/**
	 * Kept as passed in, so this object keeps the Context alive for as long as the object itself
	 * is reachable.
	 */
	private Context context;
	private int brochureId;
	private String campaignId;
	private int page;
	private String locationParams;
	private String source;
	private int sectorId;
	private int retailerId;
	
	/**
	 * b must not be null. The page is capped at the brochure's page count, so current page 12 of
	 * 10 gives 10, while 0 or negative pages pass through unchanged.
	 */
	public static TrackingViewData getInstance(Context c, ViewerBrochure b) {
		TrackingViewData trackingViewData = new TrackingViewData();
		trackingViewData.setContext(c);
		trackingViewData.setBrochureId(b.getId());
		trackingViewData.setCampaignId(b.getCampaignId());
		
		int lastPage = b.getCurrentPage();
		if (lastPage > b.getPageCount()) {
			lastPage = b.getPageCount();
		}
		trackingViewData.setPage(lastPage);
		
		trackingViewData.setLocationParams(b.getLocation());
		trackingViewData.setSource(b.getTrafficSource());
		trackingViewData.setSectorId(b.getBrochureSector());
		trackingViewData.setRetailerId(b.getRetailerId());
		return trackingViewData;
	}
	
	public int getBrochureId() {
		return brochureId;
	}
	
	public void setBrochureId(int id) {
		this.brochureId = id;
	}
	
	public String getCampaignId() {
		return campaignId;
	}
	
	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}
	
	public int getPage() {
		return page;
	}
	
	public void setPage(int page) {
		this.page = page;
	}
	
	public String getLocationParams() {
		return locationParams;
	}
	
	public void setLocationParams(String locationParams) {
		this.locationParams = locationParams;
	}
	
	public String getSource() {
		return source;
	}
	
	public void setSource(String sourceParam) {
		this.source = sourceParam;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public int getSectorId() {
		return sectorId;
	}

	public void setSectorId(int sectorId) {
		this.sectorId = sectorId;
	}
	public int getRetailerId() {
		return retailerId;
	}

	public void setRetailerId(int retailerId) {
		this.retailerId = retailerId;
	}
	
}
