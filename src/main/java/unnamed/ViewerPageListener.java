package unnamed;

import android.support.v4.view.ViewPager;

import es.galrobex.android.presentation.utils.ViewTrackingManager;
import es.galrobex.android.ui.activities.ViewerSearchProductActivity;

/**
 * Follows the product-search viewer's pager: scrolling scales its overlay, turning to another
 * hit reports the turn, and while a scroll runs the preview cannot be toggled.
 */
public class ViewerPageListener implements ViewPager.OnPageChangeListener {
    private static boolean scrolling;
    private final ViewerSearchProductActivity activity;
    /** Set when the viewer was recreated rather than started. */
    public boolean restoredState;
    /** Set once the user has scrolled the pages. */
    public boolean userScrolled;
    private int position;

    public ViewerPageListener(ViewerSearchProductActivity activity) {
        this.activity = activity;
    }

    public static boolean isPreviewLocked() {
        return scrolling;
    }

    /** The first hit is on screen: the view is entered at its page. */
    public void onFirstPageShown() {
        ViewTrackingManager.getInstance().trackEnterView(1);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        activity.animatePageScroll(positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        int previous = this.position;
        this.position = position;
        activity.onPageTurned(previous, position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrolling = state != ViewPager.SCROLL_STATE_IDLE;
        activity.onScrollStateChanged(state);
    }
}
