package es.galrobex.android.data.loader;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import es.galrobex.android.presentation.utils.DeviceScreenManager;

/**
 * Scroll listener that triggers paged loading of more brochures near the end of the list
 * and translates a header view following the scroll position.
 */
public class BrochureGridParalaxScrollerOld implements AbsListView.OnScrollListener {

    /**
     * Not read anywhere in this class.
     */
    private static final String TAG = BrochureGridParalaxScrollerOld.class.getSimpleName();

    private final static int VISIBLE_THRESHOLD_TABLET = 10;
    private final static int VISIBLE_THRESHOLD_MOBILE = 5;

    /**
     * The context the view is running in, through which it can
     * access the current theme, resources, etc.
     */
    private Context mContext;

    /**
     * The translateable object we want to translate based on
     * the paralax scroll events
     */
    private View mTranslateView;

    private boolean loading = true;
    public ScrollableParalaxGridFragment fragment;

    private int mPreviousTotal = 0;
    private boolean mKeepPrevious = false;
    private boolean mIsTablet = false;

    public BrochureGridParalaxScrollerOld(Context context, ScrollableParalaxGridFragment fragment, View toTranslate) {
        this.mContext = context;
        this.mTranslateView = toTranslate;
        this.fragment = fragment;
        this.mIsTablet = isLargeScreen();
    }

    private boolean isLargeScreen() {
        return DeviceScreenManager.isGreaterThanLargeScreen(mContext);
    }

    private float pxFromDp(final float dp) {
        return dp * mContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns true only once per triggered page load, then clears the flag, so the caller appends
     * a single page and not later reloads.
     */
    public boolean getAndResetKeepPrevious() {
        boolean keepPrevious = mKeepPrevious;
        mKeepPrevious = false;
        return keepPrevious;
    }

    /**
     * Treats the second child's height as the height of every row. Returns 0 while fewer than two
     * children are laid out.
     */
    public float getScrollY(AbsListView listView) {

        View c = listView.getChildAt(1);

        if (c == null) {
            return 0;
        }

        int scrollPos = listView.getFirstVisiblePosition() * c.getHeight();
        int top = c.getTop();

        // The 240dp is added to every result, so the header moves by 240dp even at the top of the
        // list.
        return -top + scrollPos + pxFromDp(240f);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }


    /**
     * Handles the scroll events of the list, which are passed the total item count,
     * allowing us to code the asynchronous data loading into the list automatically.
     *
     * @param view             The source view of the onScroll action.
     * @param firstVisibleItem The first visible item in the set.
     * @param visibleItemCount The number of visible items.
     * @param totalItemCount   The total # of list items in the set.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Lets check if we need to load new articles
        int visibleThreshold = mIsTablet ? VISIBLE_THRESHOLD_TABLET : VISIBLE_THRESHOLD_MOBILE;

        // Caps the threshold at the item count so short lists still reach the trigger.
        if (totalItemCount < visibleThreshold) {
            visibleThreshold = totalItemCount;
        }

        // While loading, no new page is requested. The flag clears only once the item count has
        // grown past the last seen total, meaning the previous page has arrived.
        if (loading) {
            if (totalItemCount > mPreviousTotal) {
                loading = false;
                mPreviousTotal = totalItemCount;
            }
        }

        // Example on mobile: 40 items, 8 visible, first visible 28 gives 32 <= 33, so the next
        // page is requested.
        if (!loading && totalItemCount - visibleItemCount <= (firstVisibleItem + visibleThreshold)) {
            BrochuresLoader.updateOffset();
            MallBrochuresLoader.updateOffset();
            mKeepPrevious = true;
            fragment.restartLoader();
            loading = true;
        }

        // And scroll the header element as needed
        float y = getScrollY(view);
        float maxHeight = -pxFromDp(175f);

        // The header follows the scroll upward but is never moved more than 175dp up.
        mTranslateView.setTranslationY(Math.max(-y, maxHeight));
    }

    /**
     * Call on a full refresh so the next load counts as new data even if the item count shrank.
     */
    public void resetPreviousTotal() {
        mPreviousTotal = 0;
        loading = true;
    }

    public interface ScrollableParalaxGridFragment {
        void restartLoader();
    }
}
