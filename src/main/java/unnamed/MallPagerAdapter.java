/*
 * Positions 0, 1 and any other map to the brochures, shops and information fragments. MallActivity
 * creates each fragment before it is returned, and the titles follow the same order from string
 * resources.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import es.galrobex.android.R;
import es.galrobex.android.ui.activities.MallActivity;

/** MallActivity's three tabs: the mall's brochures, its shops and its information. */
public class MallPagerAdapter extends FragmentPagerAdapter {
    private final MallActivity activity;

    public MallPagerAdapter(MallActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // Initialisation comes before the getter. FragmentPagerAdapter calls getItem only
                // when it has no fragment for that position yet.
                MallActivity.initPageLoader(activity);
                return MallActivity.getPageLoader(activity);
            case 1:
                MallActivity.initShopsLoader(activity);
                return MallActivity.getShopsLoader(activity);
            default:
                MallActivity.initInfoLoader(activity);
                return MallActivity.getInfoLoader(activity);
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 2 and anything beyond fall to the information title, matching getItem's default
        // branch.
        int title = position == 0 ? R.string.mall_tab_brochures : position == 1 ? R.string.mall_tab_shops : R.string.mall_tab_info;
        return activity.getString(title);
    }
}
