package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import es.galrobex.android.domain.entities.UtilFavourites;
import es.galrobex.android.fragment.search.SearchFragment;

/**
 * Whether the old search's query is a saved (favourite) search, looked up off the main thread;
 * then the menu is rebuilt for it and a new search is counted.
 */
public class SearchStateTask extends AsyncTask<Void, Void, Void> {
    private final SearchFragment fragment;
    private final Context context;

    public SearchStateTask(SearchFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        SearchFragment.setFavourite(fragment,
                UtilFavourites.getInstance().isTickerWithName(context, SearchFragment.getQuery(fragment).trim()));
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (fragment.getActivity() == null) return;
        fragment.getActivity().invalidateOptionsMenu();
        SearchFragment.trackNewSearch(fragment, true);
    }
}
