package de.zenrorix.android.loader;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.AbsListView;

/**
 * Requests the next page when the grid nears its end. The loading flag blocks further requests
 * until totalItemCount grows past previousTotal.
 */
public class BrochureGridScroller implements AbsListView.OnScrollListener
{
    private boolean loading = true;
    private int previousTotal = 0;
    private boolean keepPrevious = false;

    ScrollableGridFragment gridFragment;

    private static final int VISIBLE_THRESHOLD_MOBILE = 8;
    private static final int VISIBLE_THRESHOLD_TABLET = VISIBLE_THRESHOLD_MOBILE + 4;
    private boolean isTablet = false;

    public BrochureGridScroller(Context context, ScrollableGridFragment gridFragment) {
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
            // A larger total means the last request delivered items. Example: with 40 items, 10
            // visible, first visible 22 and threshold 8, 40 - 10 <= 22 + 8, so the next page is
            // requested.
            loading = false;
            previousTotal = totalItemCount;
        }
        // The end has been reached
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + threshold)) {
            // load new set
            BrochuresLoader.updateOffset();
            // Both static offsets advance, each by its own limit, because this listener serves
            // grids fed by either loader.
            MallBrochuresLoader.updateOffset();
            // Set before restartLoader so the fragment can read it through getAndResetKeepPrevious
            // while it builds the new loader.
            keepPrevious = true;
            gridFragment.restartLoader();

            // Stays true until a later onScroll sees more items. A reply that adds nothing leaves
            // it set.
            loading = true;
        }

    }

    /**
     * One-shot read. It returns true only for the first call after a scroll-triggered load.
     */
    public boolean getAndResetKeepPrevious() {
        boolean result = keepPrevious;
        keepPrevious = false;
        return result;
    }

    /**
     * Call when the list is replaced. Otherwise a smaller new total never exceeds previousTotal
     * and loading stays true.
     */
    public void resetPreviousTotal() {
        previousTotal = 0;
        loading = true;
    }
    /**
     * This interface has to be implemented by every class that uses this OnScrollListener.
     * The restartLoader method is called when the scroll end is reached and the system wants to load some data
     */
    public interface ScrollableGridFragment {
        public void restartLoader();
    }
}
