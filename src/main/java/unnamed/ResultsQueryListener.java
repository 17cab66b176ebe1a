/*
 * Routes the search field's text to SearchFragment. A submit goes to the fragment's SearchHost
 * with null for its two other arguments. Each non-empty edit runs performSearch.
 */
package unnamed;

import android.support.v7.widget.SearchView;
import android.text.TextUtils;

import es.galrobex.android.fragment.search.SearchFragment;

/** The old search's field: typing asks for suggestions, submitting makes the host search for the text. */
public class ResultsQueryListener implements SearchView.OnQueryTextListener {
    private final SearchFragment fragment;

    public ResultsQueryListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        SearchHost host = SearchFragment.getHost(fragment);
        // With no host the submit is dropped, yet true still marks it handled.
        if (host != null) host.startSearch(query, null, null);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Clearing the field sends no search, so the last suggestions stay.
        if (!TextUtils.isEmpty(newText)) SearchFragment.performSearch(fragment, newText);
        return true;
    }
}
