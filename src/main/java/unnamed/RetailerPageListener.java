package unnamed;

import android.support.v4.view.ViewPager;

import es.galrobex.android.presentation.utils.ViewTrackingManager;
import es.galrobex.android.ui.activities.ViewerSearchRetailerActivity;

/**
 * Follows the retailer-search viewer's pager: scrolling scales its overlay, and a turn moves the
 * shown brochure's page and the page label with it.
 */
public class RetailerPageListener implements ViewPager.OnPageChangeListener {
    private final ViewerSearchRetailerActivity activity;

    public RetailerPageListener(ViewerSearchRetailerActivity activity) {
        this.activity = activity;
    }

    /** The brochure's first page is on screen: the view is entered at it. */
    public void onFirstPageShown() {
        ViewTrackingManager.getInstance().trackEnterView(1);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        activity.animatePageScroll(positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        if (activity.currentBrochure != null) {
            activity.currentBrochure.page = position + 1;
            activity.updateToolbarTitle();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
