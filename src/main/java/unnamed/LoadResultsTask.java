package unnamed;

import android.os.AsyncTask;

import es.galrobex.android.domain.entities.GoogleAnalyticsEvent;
import es.galrobex.android.domain.entities.UtilFavourites;
import es.galrobex.android.fragment.search.SearchFragment;

/** Saves the old search's query as a favourite search, or removes it when it was one; then the menu shows the new state. */
public class LoadResultsTask extends AsyncTask<Void, Void, Void> {
    private final SearchFragment fragment;
    private final boolean isFavourite;

    public LoadResultsTask(SearchFragment fragment, boolean isFavourite) {
        this.fragment = fragment;
        this.isFavourite = isFavourite;
    }

    @Override
    protected Void doInBackground(Void... params) {
        GoogleAnalyticsEvent event = new GoogleAnalyticsEvent("search", isFavourite ? "FAVOURITE_REMOVE" : "FAVOURITE");
        UtilFavourites.getInstance().toggleFavourite(fragment.getActivity(), SearchFragment.getQuery(fragment),
                isFavourite, "Search", event);
        SearchFragment.setFavourite(fragment, !isFavourite);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (fragment.getActivity() != null) fragment.getActivity().invalidateOptionsMenu();
    }
}
