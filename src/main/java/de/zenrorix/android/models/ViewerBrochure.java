/*
 * Adds viewer state to a Brochure: the current page, whether the last page change was a turn, a
 * running count of viewed pages, tracking flags, and location, traffic source and sector values.
 * setCurrentPageDouble raises the double-page flag before delegating to setCurrentPage, which uses
 * the flag for that one call and then clears it.
 */
package de.zenrorix.android.models;

public class ViewerBrochure extends Brochure 
{
	private static final String TAG = "ViewerBrochure";
	private static final long serialVersionUID =  4414154493728177510L;

	private boolean mShowFeatured;
	private boolean mInitEventTracked;
	private boolean mIsDoublePage = false;

	private int mCurrentPage;
	private boolean mPageTurn;
	private int mPageViewCount;
	
	private String location;
	private String trafficSource;
	private int mSectorId;

	public boolean getShowFeatured() {
		return mShowFeatured;
	}

	public void setShowFeatured(boolean showFeatured) {
		mShowFeatured = showFeatured;
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public void setCurrentPage(int currentPage) {
		int currentPageCount = getPageCount();
		// A turn needs a changed page number that does not exceed getPageCount(); setting the same
		// page again, or one past the end, counts nothing.
		mPageTurn = currentPage != mCurrentPage && currentPage <= currentPageCount;
		
		if (mPageTurn) {
			mPageViewCount++;
			// With 10 pages, a double turn to page 4 adds 2 views, but a double turn to page 10
			// adds only 1 because page 11 is out of range.
			if (mIsDoublePage && (currentPage + 1 <= currentPageCount))
				mPageViewCount++;
		}
		mCurrentPage = currentPage;
		// Reset here so the next plain setCurrentPage call counts a single page.
		mIsDoublePage = false;
	}

	public void setCurrentPageDouble(int currentPage) {
		mIsDoublePage = true;
		setCurrentPage(currentPage);
	}
	
	public boolean isPageTurn() {
		return mPageTurn;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
	
	public String getTrafficSource() {
		return trafficSource;
	}

	public void setTrafficSource(String intent) {
		this.trafficSource = intent;
	}

	public boolean isPageInRange() {
		// Only the upper bound is checked.
		return mCurrentPage <= getPageCount();
	}

	public void setTrackedInitEvent(boolean status) {
		this.mInitEventTracked = status;
	}

	public boolean isInitEventTracked() {
		return mInitEventTracked;
	}

	public int getViewPageCount() {
		return mPageViewCount;
	}

	public void setBrochureSector(int sector_id) {
		this.mSectorId = sector_id;
	}

	public int getBrochureSector() {
		return mSectorId;
	}
}
