package es.galrobex.android.views.slidingtab;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import es.galrobex.android.R;

import unnamed.TabListener;
import unnamed.TabStrip;

public class SlidingTabLayout extends HorizontalScrollView {
    public final TabStrip tabStrip;
    public ViewPager viewPager;
    public int previousTab;
    public int selectedTab;
    private int tabPadding;
    public TabListener tabListener;
    /** A layout for each tab, with the id of its title view; 0 gives plain text tabs. */
    public int tabViewLayoutId;
    public int tabViewTextViewId;

    public static TabStrip getTabStrip(SlidingTabLayout t){
        return t.tabStrip;
    }
    public static void scrollTabTo(SlidingTabLayout t, int tab, int ofssetPositon){
        t.scrollToTab(tab,ofssetPositon);
    }
    public static TabListener getTabListener(SlidingTabLayout t){
        return t.tabListener;
    }
    public static ViewPager getViewPager(SlidingTabLayout t){
        return t.viewPager;
    }

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);
        // espacio entre las pestañas
        tabPadding = (int) (24 * getResources().getDisplayMetrics().density);

        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // getColor(int, Theme) exists only from API 23 (M). Older versions must use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setBackgroundColor(context.getResources().getColor(R.color.colorPrimary,null));
        }else{
            setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Without a pager there is nothing to sync. Otherwise it scrolls to the pager's current tab with
        // no offset.
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }


    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();

        // Out-of-range or empty requests are ignored, not clamped.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // Only tab 0 at rest sits flush at x=0. Example: left=300, offset 0, padding 48 gives
            // scrollX 252.
            if (tabIndex > 0 || positionOffset > 0) {
                // Past the first tab or mid-scroll, leave room for the padding
                targetScrollX -= tabPadding;
            }

            scrollTo(targetScrollX, 0);
        }
    }
}
