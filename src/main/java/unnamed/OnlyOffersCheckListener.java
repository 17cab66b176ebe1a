package unnamed;

import android.view.View;

import es.galrobex.android.fragment.FilterFragment;

/** The "only stores with offers" check box: a filter change to save. */
public class OnlyOffersCheckListener implements View.OnClickListener {
    private final FilterFragment fragment;

    public OnlyOffersCheckListener(FilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FilterFragment.getPresenter(fragment).onFiltersChanged();
    }
}
