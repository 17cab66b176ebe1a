package es.galrobex.android.data.loader;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.galrobex.android.presentation.utils.DeviceScreenManager;

/**
 * Scroll listener for a brochure grid that notifies the fragment about scroll start and stop
 * and triggers paged loading of more brochures near the end of the grid.
 */
public class BrochureRecyclerGridScroller extends RecyclerView.OnScrollListener {

    private final static int VISIBLE_THRESHOLD_TABLET = 10;
    private final static int VISIBLE_THRESHOLD_MOBILE = 5;

    private boolean loading = true;

    private int previousTotal = 0;
    private boolean keepPrevious = false;
    private boolean isTablet = false;
    private ScrollableGridFragment mGridFragment;
    /**
     * Starts true so the first drag after creation also reports onScrolled.
     */
    private boolean mScrollPrevioslyStopped = true;


    public BrochureRecyclerGridScroller(Context context, ScrollableGridFragment fragment) {
        this.mGridFragment = fragment;
        this.isTablet = isLargeScreen(context);
    }

    private boolean isLargeScreen(Context context) {
        return DeviceScreenManager.isGreaterThanLargeScreen(context);
    }

    /**
     * Returns true only once after a page request, then clears, so one restart appends and later
     * ones replace.
     */
    public boolean getAndResetKeepPrevious() {
        boolean previous = this.keepPrevious;
        this.keepPrevious = false;
        return previous;
    }


    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
        super.onScrollStateChanged(recyclerView, scrollState);

        switch (scrollState) {
            // The RecyclerView is not currently scrolling.
            case RecyclerView.SCROLL_STATE_IDLE: {
                // Assumes the grid uses a GridLayoutManager. Any other layout manager fails this
                // cast.
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                mGridFragment.onScrollStop(layoutManager.findLastVisibleItemPosition());
                mScrollPrevioslyStopped = true;
                break;
            }

            // The RecyclerView is currently being dragged by outside input such as user touch input.
            case RecyclerView.SCROLL_STATE_DRAGGING: {
                // onScrolled is reported once per drag sequence, not again until the grid has been
                // idle.
                if (mScrollPrevioslyStopped) {
                    mGridFragment.onScrolled();
                    mScrollPrevioslyStopped = false;
                }
                break;
            }

            // The RecyclerView is in the process of scrolling to a new position.
            case RecyclerView.SCROLL_STATE_SETTLING: {
                break;
            }
        }
    }

    /**
     * Handles the scroll events of the grid, using the total item count
     * to load more data asynchronously when the end is near.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

        // The trigger below is measured from the bottom edge.
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = recyclerView.getAdapter().getItemCount();


        // Lets check if we need to load new articles
        int visibleThreshold = isTablet ? VISIBLE_THRESHOLD_TABLET : VISIBLE_THRESHOLD_MOBILE;

        // Caps the threshold at the item count so short grids still reach the trigger.
        if (totalItemCount < visibleThreshold) {
            visibleThreshold = totalItemCount;
        }

        if (totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }

        // Example on mobile: 40 items, threshold 5, last visible 32 gives 37 > 36, so a page is
        // requested. No further page is requested until the item count grows past previousTotal,
        // so the static offsets advance once per page.
        if (!loading && totalItemCount > 1 && (lastVisibleItem + visibleThreshold) > (totalItemCount - 4)) {
            loading = true;

            BrochuresLoader.updateOffset();
            MallBrochuresLoader.updateOffset();

            keepPrevious = true;
            // The append intent travels through keepPrevious and getAndResetKeepPrevious, not this
            // argument.
            mGridFragment.restartLoader(false);

        }

    }

    public void resetPreviousTotal() {
        previousTotal = 0;
        loading = true;
    }

    public interface ScrollableGridFragment {
        void restartLoader(boolean keepPrevious);

        void onScrolled();

        void onScrollStop(int lastVisibleItem);
    }

}
