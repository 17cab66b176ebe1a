package de.zenrorix.android.loader;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.AbsListView;

import de.zenrorix.android.fragment.MallStoresFragment;

/**
 * Requests the next page of mall stores when the list nears its end.
 */
public class MallStoresScroller implements AbsListView.OnScrollListener
{

	private boolean loading = true;
	private int previousTotal = 0;
	private boolean keepPrevious = false;

	MallStoresFragment storesFragment;

	private static final int VISIBLE_THRESHOLD_MOBILE = 8;
	private static final int VISIBLE_THRESHOLD_TABLET = VISIBLE_THRESHOLD_MOBILE + 4;
	private boolean isTablet = false;

	public MallStoresScroller(Context context, MallStoresFragment storesFragment) {
		this.storesFragment = storesFragment;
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
			// Example: 5 stores on mobile clamp the threshold to 5, and 5 - 5 <= 0 + 5, so the
			// next page is requested once the first batch arrives.
			loading = false;
			previousTotal = totalItemCount;
		}
		// The end has been reached
		if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + threshold)) {

			// load new set
			MallStoresLoader.updateOffset();
			// Set after the offset moves and before restartLoader, so the new loader is built to
			// append.
			keepPrevious = true;
			storesFragment.restartLoader();

			// Further requests are blocked until totalItemCount exceeds previousTotal.
			loading = true;
		}

	}

	/**
	 * One-shot read. It returns true only once per scroll-triggered load.
	 */
	public boolean getAndResetKeepPrevious() {
		boolean result = keepPrevious;
		keepPrevious = false;
		return result;
	}

	/**
	 * Needed after the list is replaced, or a smaller total never clears loading.
	 */
	public void resetPreviousTotal() {
		previousTotal = 0;
		loading = true;
	}
}
