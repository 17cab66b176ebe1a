/*
 * Reads the tapped row of the fragment's suggestion cursor and has the fragment's host search for
 * that row's first text column.
 */
package unnamed;

import android.app.SearchManager;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import es.galrobex.android.fragment.search.SearchFragment;

/** A picked suggestion: the host starts a search for its text. */
public class SuggestionClickListener implements AdapterView.OnItemClickListener {
    private final SearchFragment fragment;

    public SuggestionClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = SearchFragment.getSuggestionCursor(fragment);
        SearchHost host = SearchFragment.getHost(fragment);
        // Does nothing without a cursor or host, or when moveToPosition fails because the position
        // lies outside the cursor's rows.
        if (cursor != null && host != null && cursor.moveToPosition(position)) {
            host.startSearch(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)), null, null);
        }
    }
}
