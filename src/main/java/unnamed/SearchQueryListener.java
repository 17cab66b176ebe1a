/*
 * Sends the store search field's text to MapParentFragment so the server can suggest matching
 * stores, on submit and on each change. Both callbacks return true to mark the event as handled.
 */
package unnamed;

import android.support.v7.widget.SearchView;
import android.text.TextUtils;

import es.galrobex.android.fragment.MapParentFragment;

/** Typing in the stores tab's search asks the server for matching stores. */
public class SearchQueryListener implements SearchView.OnQueryTextListener {
    private final MapParentFragment fragment;

    public SearchQueryListener(MapParentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        MapParentFragment.fetchSuggestedStores(fragment, query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty text sends no request, so clearing the field leaves the list as it was.
        if (!TextUtils.isEmpty(newText)) {
            MapParentFragment.fetchSuggestedStores(fragment, newText);
        }
        return true;
    }
}
