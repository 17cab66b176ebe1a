/*
 * Tab helper backed by the support ActionBar: construction sets the activity's main layout and
 * switches its action bar to tab navigation.
 */
package de.zenrorix.android.helper;

import android.support.v7.app.ActionBar;

import de.zenrorix.android.behaviour.BaseFragmentActivity;
import de.zenrorix.android.lib.R;

public class TabsHelperActionBar extends TabsHelper {

    private ActionBar actionBar;

    protected TabsHelperActionBar(BaseFragmentActivity contx) {
        super(contx);
        mActivity.setContentView(R.layout.main_layout);
        actionBar = mActivity.getSupportActionBar();
        // The tabs mode constant comes from the framework ActionBar but is applied to the support
        // action bar.
        actionBar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_TABS);
    }

    @Override
    public void addTab(String tag, int stringId, int iconId, Class<?> tabClass) {
    }

    @Override
    public void setTab(int index) {
    }
}
