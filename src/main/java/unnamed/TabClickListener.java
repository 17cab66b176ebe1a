package unnamed;

import android.view.View;

import es.galrobex.android.views.slidingtab.SlidingTabLayout;

/** A tap on a tab of a SlidingTabLayout: its pager shows that tab's page. */
public class TabClickListener implements View.OnClickListener {
    private final SlidingTabLayout layout;

    public TabClickListener(SlidingTabLayout layout, byte unused) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        TabStrip strip = SlidingTabLayout.getTabStrip(layout);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (v == strip.getChildAt(i)) {
                layout.viewPager.setCurrentItem(i);
                return;
            }
        }
    }
}
