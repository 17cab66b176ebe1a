package unnamed;

import android.content.Intent;
import android.os.AsyncTask;

import es.galrobex.android.ui.activities.HomeActivity;

/** Handles an intent given to the old home screen (its push extras and categories) once it is up. */
public class IntentTask extends AsyncTask<Void, Void, Void> {
    private final HomeActivity activity;
    private final Intent intent;

    public IntentTask(HomeActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (intent != null && !activity.isFinishing()) {
            activity.onNewIntent(intent);
        }
    }
}
