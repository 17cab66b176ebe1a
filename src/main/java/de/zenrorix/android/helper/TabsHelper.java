package de.zenrorix.android.helper;

import de.zenrorix.android.behaviour.BaseFragmentActivity;

public abstract class TabsHelper {

    protected BaseFragmentActivity mActivity;

    /**
     * Always returns a TabsHelperActionBar. vpAlsoUsed has no effect on the choice.
     */
    public static TabsHelper createInstance(BaseFragmentActivity activity, boolean vpAlsoUsed) {
        return new TabsHelperActionBar(activity);
    }

    /**
     * Subclasses reach the hosting activity through mActivity.
     */
    protected TabsHelper(BaseFragmentActivity ctx) {
        mActivity = ctx;
    }

    /**
     * defines a new TabsHelper-tab with according to the given content.
     *
     * @param tag      an identifier for this tab
     * @param stringId the R.string.XXX-resource-id, which is the tabs caption
     * @param iconId   the R.drawable.XXX-resource-id, which is the tabs icon
     * @param tabClass the Fragement.class, which is the Fragment which will be put into that tab
     */
    public abstract void addTab(String tag, int stringId, int iconId, Class<?> tabClass);

    /**
     * sets an activate tab.
     *
     * @param index index of the tab to open
     */
    public abstract void setTab(int index);

}
