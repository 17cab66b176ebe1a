package unnamed;

import android.support.v4.view.ViewPager;

/** Told of page changes of the pager a SlidingTabLayout follows. */
public interface TabListener extends ViewPager.OnPageChangeListener {
}
