package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import es.galrobex.android.fragment.search.SearchFragment;
import es.galrobex.android.presentation.utils.BasicConfig;

/** Loads the country's configuration (the search's server addresses) off the main thread before a search. */
public class PreloadTask extends AsyncTask<Void, Void, Boolean> {
    private final Context context;

    public PreloadTask(SearchFragment fragment, Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return BasicConfig.getInstance(context) != null;
    }
}
