/*
 * A click on the all-sectors box has the filter screen set the checked state of every sector. The
 * presenter is told after that, so it sees the updated sectors.
 */
package unnamed;

import android.view.View;

import es.galrobex.android.fragment.FilterFragment;

/** The "all sectors" check box: checks or unchecks every sector. */
public class SelectAllSectorsListener implements View.OnClickListener {
    private final FilterFragment fragment;

    public SelectAllSectorsListener(FilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FilterFragment.setAllSectorsChecked(fragment);
        FilterFragment.getPresenter(fragment).onFiltersChanged();
    }
}
