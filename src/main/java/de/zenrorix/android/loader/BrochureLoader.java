/*
 * Loads one brochure for the viewer on a background thread and keeps it for reuse. onStartLoading
 * hands back the held brochure when its id still matches. Otherwise it forces loadInBackground,
 * which can clear the brochure image cache, fetches the brochure for the id and location, and
 * stamps it with campaign, traffic source, location and featured flag. It then picks the start
 * page. Each background load also starts a thread that marks the brochure as read through
 * TickerManager.
 */
package de.zenrorix.android.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import de.zenrorix.android.helper.BrochureHelper;
import de.zenrorix.android.models.Highlight;
import de.zenrorix.android.models.TickerManager;
import de.zenrorix.android.models.ViewerBrochure;
import de.zenrorix.android.utils.ImageCacheManager;
import de.zenrorix.android.utils.UrlBuilder;

import java.util.ArrayList;

import org.apache.http.HttpException;

public class BrochureLoader extends AsyncTaskLoader<ViewerBrochure> {
	
	private final int mBrochureId;
    private String mCampaignId;
	private int mPage;
	private boolean mShowFeatured;
	private String mLocationParam, mTrafficSource;
    private String mImageNormal, mImageZoom;
	private boolean mIsCalledFromTicker;
	private ViewerBrochure mBrochure;
	private boolean mClearImageCache;

	public BrochureLoader(Context context, int brochureId, String campaignId,int page, boolean showFeatured,
		String locationParam, String trafficSource,
		String imageNormal, String imageZoom, boolean isCalledFromTicker, boolean clearImageCache) {
		super(context);
		mBrochureId = brochureId;
        mCampaignId = campaignId;
		mPage = page;
		mShowFeatured = showFeatured;
		mLocationParam = locationParam;
		mTrafficSource = trafficSource;
		mImageNormal = imageNormal;
		mImageZoom = imageZoom;
		mIsCalledFromTicker = isCalledFromTicker;
		mClearImageCache = clearImageCache;
	}

	@Override
	protected void onStartLoading() {
		// Reusing the held brochure skips the network, but the highlight page is applied again so
		// a featured start page still wins over mPage.
		if (mBrochure != null && mBrochure.getId() == mBrochureId) {
			setBrochureHightlightPage(mBrochure);
			deliverResult(mBrochure);
		} else {
			forceLoad();
		}
	}

	/**
	 * With featured display on and at least one highlight, the first highlight's page number
	 * replaces mPage and becomes the current page; otherwise mPage is left as passed in.
	 */
	private void setBrochureHightlightPage(ViewerBrochure brochure) {
		if (mShowFeatured) {
			ArrayList<Highlight> highlights = brochure.getHighlights();
			if (highlights.size() > 0) {
				Highlight hightlight = highlights.get(0);
				mPage = hightlight.getPageNr();
				brochure.setCurrentPage(mPage);
			}
		}
	}

	@Override
	public ViewerBrochure loadInBackground() {
		if (mClearImageCache) {
			ImageCacheManager.clearCache(ImageCacheManager
					.getCacheDir(getContext(), "brochure"));
		}		
		
		// On HttpException the brochure stays null, and that null is both cached in mBrochure and
		// returned.
		ViewerBrochure brochure = null;
		try {
			brochure = (ViewerBrochure) BrochureHelper.getBrochureFromList(getBrochureUrl(), mImageNormal, mImageZoom);
			brochure.setCampaignId(mCampaignId);
			brochure.setTrafficSource(mTrafficSource);
			brochure.setLocation(mLocationParam);
			brochure.setShowFeatured(mShowFeatured);
			setBrochureHightlightPage(brochure);
			brochure.setCurrentPage(mPage);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		
		// The read marking runs on its own thread whether or not the fetch succeeded.
		new Thread(new Runnable() {	
			@Override
			public void run() {
				TickerManager.getInstance().markBochuresAsRead(mBrochureId, mIsCalledFromTicker, getContext());			
			}
		}).start();
		

		mBrochure = brochure;
		return brochure;
	}


	private String getBrochureUrl() throws HttpException {
		UrlBuilder builder = new UrlBuilder("brochureDetails", String.valueOf(mBrochureId));
		builder.location(mLocationParam);
		String url = builder.buildUrl(getContext());

		return url;
	}

}
