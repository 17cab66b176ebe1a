/*
 * Implements endless scrolling for the mall stores list. When the user scrolls near the end after
 * a load has grown the item count, it sets a keep-previous flag, advances MallStoresLoader's
 * shared offset and asks the fragment to restart its loader. The fragment can read the flag once
 * through getAndResetKeepPrevious.
 */
package es.galrobex.android.data.loader;

import android.content.Context;
import android.widget.AbsListView;

import es.galrobex.android.presentation.fragment.malls.MallStoresFragment;
import es.galrobex.android.presentation.utils.DeviceScreenManager;

public class MallStoresScroller implements AbsListView.OnScrollListener{

    /**
     * Starts true so that nothing triggers until the first batch raises the item count.
     */
    private boolean loading = true;
    private static final int VISIBLE_THRESHOLD_MOBILE = 8;
    private static final int VISIBLE_THRESHOLD_TABLET = 12;
    private int previousTotal = 0;
    private boolean keepPrevious = false;
    private boolean isTablet = false;
    public MallStoresFragment mallStoresFragment;

    public MallStoresScroller(Context context, MallStoresFragment fragment) {
        mallStoresFragment = fragment;
        isTablet = isLargeScreen(context);
    }

    private boolean isLargeScreen(Context context) {
        return DeviceScreenManager.isGreaterThanLargeScreen(context);
    }

    /**
     * Returns the flag and clears it, so each scroll trigger is reported only once.
     */
    public boolean getAndResetKeepPrevious() {
        final boolean keepCurrent = keepPrevious;
        keepPrevious = false;
        return keepCurrent;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // No-op
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int visibleThreshold;
        if (isTablet) visibleThreshold = VISIBLE_THRESHOLD_TABLET;
        else visibleThreshold = VISIBLE_THRESHOLD_MOBILE;

        // Clamps the threshold so that short lists can still trigger, e.g. 5 items give a
        // threshold of 5.
        if (totalItemCount < visibleThreshold) visibleThreshold = totalItemCount;

        if (loading) {
            // The wait ends only when the item count grows past the last recorded total; a load
            // that adds nothing keeps loading true.
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;

            }
        }

        // Example on a phone (threshold 8): 30 items, 10 visible and first visible 12 give 20 <=
        // 20, which triggers the next page.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            keepPrevious = true;

            MallStoresLoader.updateOffset();

            mallStoresFragment.restartLoader();

            loading = true;
        }
    }

    /**
     * Used when the list starts over, so that the next batch is accepted as new growth.
     */
    public void resetPreviousTotal() {
        previousTotal = 0;
        loading = true;
    }
}
