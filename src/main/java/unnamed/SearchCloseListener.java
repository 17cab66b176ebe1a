package unnamed;

import android.support.v7.widget.SearchView;

import es.galrobex.android.fragment.MapParentFragment;

/** Closing the stores tab's search: back to the map or list as it was. */
public class SearchCloseListener implements SearchView.OnCloseListener {
    private final MapParentFragment fragment;

    public SearchCloseListener(MapParentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onClose() {
        MapParentFragment.resetSearch(fragment);
        return false;
    }
}
