package unnamed;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import es.galrobex.android.data.loader.InboxEntriesLoader;
import es.galrobex.android.domain.entities.InboxEntries;

/**
 * The older inbox tab's loader: fetches a page of inbox messages the way the current version's
 * InboxEntriesLoader does (it does the request), for the support-library LoaderManager.
 */
public class InboxLoader extends AsyncTaskLoader<InboxEntries> {
    private final InboxEntriesLoader entriesLoader;
    private InboxEntries result;

    public InboxLoader(Context context, boolean nextPage, InboxEntries previous) {
        super(context);
        entriesLoader = new InboxEntriesLoader(context, nextPage, previous);
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    public InboxEntries loadInBackground() {
        result = entriesLoader.loadInBackground();
        return result;
    }
}
