package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import es.galrobex.android.ui.activities.HomeActivity;

/** Filter saved or inbox changed ("custom-intent", "inbox-intent"): the old home screen reloads its counts. */
public class HomeReceiver extends BroadcastReceiver {
    private final HomeActivity activity;

    public HomeReceiver(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.loadHomeData();
    }
}
