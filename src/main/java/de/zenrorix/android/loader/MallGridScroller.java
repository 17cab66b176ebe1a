package de.zenrorix.android.loader;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.AbsListView;

import de.zenrorix.android.fragment.MallGridFragment;

/**
 * OnScrollListener for the mall grid. It calls restartLoader of the
 * MallGridFragment when the screen scrolls to the end or when the
 * end is almost reached.
 */

public class MallGridScroller implements AbsListView.OnScrollListener  
{
	/**
	 * With no items reported, nothing is requested. The first non-empty count clears loading.
	 */
	private boolean loading = true;
	private int previousTotal = 0;
	private boolean keepPrevious = false;

	MallGridFragment gridFragment;

	private static final int VISIBLE_THRESHOLD_MOBILE = 8;
	private static final int VISIBLE_THRESHOLD_TABLET = VISIBLE_THRESHOLD_MOBILE + 4;
	private boolean isTablet = false;

	public MallGridScroller(Context context, MallGridFragment gridFragment) {
		this.gridFragment = gridFragment;
		isTablet = isLargeScreen(context);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private boolean isLargeScreen(Context context) {
		return ((context.getResources().getConfiguration().screenLayout) //only check if table or mobile
				& Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		//check on which device we are
		int threshold = (isTablet) ? VISIBLE_THRESHOLD_TABLET : VISIBLE_THRESHOLD_MOBILE;
		// dont take threshold if the total items smaller than the mobile threshold
		threshold = (totalItemCount >= threshold) ? threshold : totalItemCount;


		// Is the query still running? If so, were done
		if (loading && totalItemCount > previousTotal) {
			// A larger total means the previous request has delivered. Example, tablet threshold
			// 12: total 60, visible 15, first visible 33 gives 45 <= 45, so a load fires.
			loading = false;
			previousTotal = totalItemCount;
		}
		// The end has been reached
		if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + threshold)) {
			// load new set
			MallsLoader.updateOffset();
			// Set before restartLoader so the fragment reads it through getAndResetKeepPrevious
			// while recreating the loader.
			keepPrevious = true;
			gridFragment.restartLoader();

			// Further requests are blocked until totalItemCount exceeds previousTotal.
			loading = true;
		}

	}

	/**
	 * One-shot read. It is true only for the first call after a scroll-triggered load.
	 */
	public boolean getAndResetKeepPrevious() {
		boolean result = keepPrevious;
		keepPrevious = false;
		return result;
	}

	/**
	 * Needed after the list is replaced, or a smaller total would never clear loading.
	 */
	public void resetPreviousTotal() {
		previousTotal = 0;
		loading = true;
	}
	
}
