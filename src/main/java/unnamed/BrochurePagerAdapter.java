package unnamed;

import android.support.v4.app.FragmentManager;

import es.galrobex.android.ui.activities.ViewerActivity;

/**
 * The pages of ViewerMainActivity's brochure, in single or double-page mode (see PageAdapter).
 * Its pages are views, so the fragment manager it is given is not needed.
 */
public class BrochurePagerAdapter extends PageAdapter {
    public BrochurePagerAdapter(ViewerActivity activity, FragmentManager fragmentManager) {
        super(activity);
    }
}
