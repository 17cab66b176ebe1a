/*
 * Loads the old search's results for a query on a background thread and shows them in the
 * SearchFragment's views. onCreateLoader takes the query from the loader arguments, or from the
 * fragment when no arguments are passed, and builds a loader that keeps its last result so a
 * restart delivers it again without fetching. onLoadFinished hides the loading view and then shows
 * either the error view for a null result or the grid, count, highlight and results or no-results
 * view for the selected hits. Last, it may open the first hit in the viewer.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.app.SearchManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.View;

import es.galrobex.android.fragment.search.SearchFragment;

/**
 * Loads the old search's results from the server for the fragment's query and shows them: the
 * grid with its count and highlighted query, "no results", or the error view when the server
 * can't be reached. With openViewer the first result opens at once.
 */
public class SearchLoader implements LoaderManager.LoaderCallbacks<ResultList> {
    protected final SearchFragment fragment;

    public SearchLoader(SearchFragment fragment, byte unused) {
        this.fragment = fragment;
    }

    @Override
    public Loader<ResultList> onCreateLoader(int id, Bundle args) {
        final String query = args != null ? args.getString(SearchManager.QUERY) : SearchFragment.getQuery(fragment);
        return new AsyncTaskLoader<ResultList>(fragment.getActivity()) {
            // Set only by loadInBackground, so it stays null until the first load has finished.
            private ResultList results;

            @Override
            protected void onStartLoading() {
                // A finished load is handed back at once; otherwise forceLoad runs
                // loadInBackground on the worker thread.
                if (results != null) deliverResult(results);
                else forceLoad();
            }

            @Override
            public ResultList loadInBackground() {
                results = ResultList.search(getContext(), query);
                return results;
            }
        };
    }

    /** The hits this loader shows; a category shows only its own. */
    protected ResultList select(ResultList results) {
        // The base loader keeps every hit; a subclass narrows the list here before anything is
        // shown.
        return results;
    }

    @Override
    public void onLoadFinished(Loader<ResultList> loader, ResultList loaded) {
        Context context = fragment.getActivity();
        // Without an activity the fragment is detached and there are no views to fill, so the
        // result is dropped.
        if (context == null) return;
        SearchFragment.getLoadingView(fragment).setVisibility(View.GONE);
        // A null result counts as a failure: only the error view shows, and the fragment's earlier
        // results and adapter are left as they were.
        if (loaded == null) {
            SearchFragment.getErrorView(fragment).setVisibility(View.VISIBLE);
            return;
        }
        ResultList results = select(loaded);
        SearchFragment.getErrorView(fragment).setVisibility(View.GONE);
        SearchFragment.setResults(fragment, results);
        ResultsAdapter adapter = SearchFragment.setAdapter(fragment, new ResultsAdapter(context, results));
        SearchFragment.getGridView(fragment).setAdapter(adapter);
        SearchFragment.getCountText(fragment).setText(String.valueOf(results.size()));
        SearchFragment.highlightQuery(fragment);
        SearchFragment.getNoResultsView(fragment).setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
        SearchFragment.getResultsView(fragment).setVisibility(results.isEmpty() ? View.GONE : View.VISIBLE);
        SearchFragment.updatePagerState(fragment);
        if (!results.isEmpty() && SearchFragment.isOpenViewer(fragment)) {
            // The flag is cleared before opening, so the next delivered result does not open the
            // viewer again.
            SearchFragment.clearOpenViewer(fragment);
            SearchFragment.openFirstResult(fragment, results, SearchFragment.getOpenViewerOrigin(fragment));
        }
    }

    @Override
    public void onLoaderReset(Loader<ResultList> loader) {
    }
}
