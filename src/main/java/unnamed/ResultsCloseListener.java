/*
 * On closing the search field, this hides the results container that SearchFragment hands out,
 * when there is one.
 */
package unnamed;

import android.support.v7.widget.SearchView;
import android.view.View;

import es.galrobex.android.fragment.search.SearchFragment;

/** Closing the old search's field hides the suggestions. */
public class ResultsCloseListener implements SearchView.OnCloseListener {
    private final SearchFragment fragment;

    public ResultsCloseListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onClose() {
        View suggestions = SearchFragment.getResultsContainer(fragment);
        if (suggestions != null) suggestions.setVisibility(View.GONE);
        // Returning false keeps SearchView's own close handling, which clears and collapses the
        // field.
        return false;
    }
}
