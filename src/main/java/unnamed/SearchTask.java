/*
 * Runs one SearchProvider suggestion search on an AsyncTask worker and hands the cursor to a
 * SearchListener on the main thread. doInBackground chooses the search by taskType and turns an
 * unknown type or any exception into a null cursor. Until the cursor is handed over, the task owns
 * it, and any cursor that doesn't reach the listener is closed here.
 */
package unnamed;

import android.database.Cursor;
import android.os.AsyncTask;

import es.galrobex.android.provider.SearchProvider;

/**
 * One SearchProvider search off the main thread: task type 0 localities, 1 products, 2 stores for
 * the query; the cursor goes to the listener unless the search failed or was cancelled.
 */
public class SearchTask extends AsyncTask<Void, Void, Cursor> {
    private final int taskType;
    private final String query;
    private final SearchListener listener;

    public SearchTask(SearchProvider provider, int taskType, String query, SearchListener listener) {
        this.taskType = taskType;
        this.query = query;
        this.listener = listener;
    }

    @Override
    protected Cursor doInBackground(Void... params) {
        try {
            switch (taskType) {
                case 0:
                    return SearchProvider.searchLocalities(query);
                case 1:
                    return SearchProvider.searchProducts(query);
                case 2:
                    return SearchProvider.searchStores(query);
                default:
                    return null;
            }
        } catch (Exception e) {
            // The failure is swallowed, so onPostExecute gets null and the listener is not called.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        if (cursor != null && listener != null && !isCancelled()) {
            listener.setSuggestions(cursor);
        } else if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    protected void onCancelled(Cursor cursor) {
        // After a cancel, AsyncTask calls this instead of onPostExecute, so a finished search's
        // cursor would otherwise never be closed.
        if (cursor != null) {
            cursor.close();
        }
    }
}
