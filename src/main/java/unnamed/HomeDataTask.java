/*
 * Loads the inbox entries in the background, then on the main thread stores the unread count in
 * BadgeCounts. It then refreshes the home screen's messages, favourites and total badges.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import es.galrobex.android.data.loader.InboxEntriesLoader;
import es.galrobex.android.domain.entities.InboxEntries;
import es.galrobex.android.ui.activities.HomeActivity;

/** Asks the server for the unread inbox messages and puts the count on the old home screen's badges. */
public class HomeDataTask extends AsyncTask<Void, Void, Integer> {
    private final HomeActivity activity;
    private final Context context;

    public HomeDataTask(HomeActivity activity) {
        this.activity = activity;
        // The loader gets the application context, so the background work does not use the
        // activity itself.
        this.context = activity.getApplicationContext();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            InboxEntries entries = new InboxEntriesLoader(context, false, null).loadInBackground();
            return entries != null ? entries.getUnreadInbox() : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Integer unread) {
        // Once the activity is finishing, no badge is touched.
        if (activity.isFinishing()) {
            return;
        }
        // A null result, from no entries or any loading error, leaves the stored count as it was.
        if (unread != null) {
            BadgeCounts.messagesCount = unread;
        }
        // The badges refresh even after a failed load, showing the count stored before.
        HomeActivity.updateMessagesBadge(activity);
        HomeActivity.updateFavoritesBadge(activity);
        HomeActivity.updateTotalBadge(activity);
    }
}
