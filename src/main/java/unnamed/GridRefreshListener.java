package unnamed;

import android.support.v4.widget.SwipeRefreshLayout;

import es.galrobex.android.fragment.BrochureGridFragment;

/** Pull-to-refresh of the old brochure grid: loads it again from the first page. */
public class GridRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final BrochureGridFragment fragment;

    public GridRefreshListener(BrochureGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        BrochureGridFragment.requestRefresh();
        BrochureGridFragment.restartLoader(fragment);
    }
}
