package unnamed;

import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import es.galrobex.android.presentation.utils.InboxManager;
import es.galrobex.android.receiver.CampaignCustomTrackingReceiver;
import es.galrobex.android.ui.activities.HomeActivity;

/**
 * Start of the old home screen: listens for filter and inbox changes, starts a campaign search
 * kept for it, shows the selected tab and handles the push that opened it.
 */
public class InitTask extends AsyncTask<Void, Void, Void> {
    private final HomeActivity activity;

    public InitTask(HomeActivity activity, Bundle savedState) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (activity.isFinishing()) {
            return;
        }
        IntentFilter filter = new IntentFilter("custom-intent");
        filter.addAction(InboxManager.BROADCAST_TYPE_INBOX);
        LocalBroadcastManager.getInstance(activity).registerReceiver(HomeActivity.getReceiver(activity), filter);
        HomeActivity.isStarted = true;
        CampaignCustomTrackingReceiver.startPendingSearch(activity);
        activity.showSelectedFragment();
        activity.processIntent(activity.getIntent());
    }
}
