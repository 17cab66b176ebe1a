package unnamed;

import android.os.AsyncTask;

import es.galrobex.android.domain.entities.UtilFavourites;
import es.galrobex.android.ui.activities.ViewerSearchProductActivity;

/**
 * Off the main thread: the brochure of the hit shown is marked viewed (read) for the user's
 * alerts, as the current version's search viewer marks it.
 */
public class BrochureViewTask extends AsyncTask<Void, Void, Void> {
    private final ViewerSearchProductActivity activity;

    public BrochureViewTask(ViewerSearchProductActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        SearchResult result = activity.result;
        if (result != null) {
            int index = result.page == 0 ? 0 : result.page - 1;
            UtilFavourites.getInstance().markBrochureAsReadFirst(result.getBrochureId(index), activity);
        }
        return null;
    }
}
