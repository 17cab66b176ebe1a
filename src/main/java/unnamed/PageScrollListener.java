/*
 * Keeps a SlidingTabLayout's tab row in line with its pager and passes each pager callback on to
 * the layout's tabListener, if one is set. A selection moves the row to its tab only while the
 * pager is idle, judged by the state kept from onPageScrollStateChanged.
 */
package unnamed;

import android.support.v4.view.ViewPager;

import es.galrobex.android.views.slidingtab.SlidingTabLayout;

/** A SlidingTabLayout following its pager: the tab row scrolls with the pages and the layout's listener is told. */
public class PageScrollListener implements ViewPager.OnPageChangeListener {
    private final SlidingTabLayout layout;
    /**
     * Starts at 0, which equals SCROLL_STATE_IDLE, so a selection before any scroll still moves
     * the tabs.
     */
    private int scrollState;

    public PageScrollListener(SlidingTabLayout layout, byte unused) {
        this.layout = layout;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int tabCount = SlidingTabLayout.getTabStrip(layout).getChildCount();
        if (position >= 0 && position < tabCount) {
            // A fraction of the current tab's width: offset 0.25 over a 200 px tab scrolls 50 px
            // past it.
            int offset = (int) (positionOffset * SlidingTabLayout.getTabStrip(layout).getChildAt(position).getWidth());
            SlidingTabLayout.scrollTabTo(layout, position, offset);
        }
        if (layout.tabListener != null) layout.tabListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) SlidingTabLayout.scrollTabTo(layout, position, 0);
        if (layout.tabListener != null) layout.tabListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (layout.tabListener != null) layout.tabListener.onPageScrollStateChanged(state);
    }
}
