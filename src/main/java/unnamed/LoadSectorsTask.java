/*
 * The request runs in doInBackground and all view work waits for onPostExecute on the main thread.
 * A failed fetch arrives as null and only hides the spinner. A detached fragment ends the task
 * before any view is touched.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import org.json.JSONObject;

import es.galrobex.android.R;
import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.fragment.FilterFragment;
import es.galrobex.android.presentation.utils.BasicConfig;

/** Fetches the sectors of the offers filter from the server ("sectorList") and hands them to the filter. */
public class LoadSectorsTask extends AsyncTask<Void, Void, JSONObject> {
    private final FilterFragment fragment;
    private final Context context;

    public LoadSectorsTask(FilterFragment fragment) {
        this.fragment = fragment;
        // The application context is taken up front, so the constructor must run while the
        // fragment has an activity; the background step never asks the fragment for one.
        this.context = fragment.getActivity().getApplicationContext();
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try {
            return WebHelper.getHttpJson(BasicConfig.getInstance(context).getRealUrlForKey("sectorList"));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (fragment.getActivity() == null) {
            return;
        }
        ProgressBar loading = (ProgressBar) fragment.getActivity().findViewById(R.id.progressSector);
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
        if (result != null) {
            try {
                // An IllegalStateException thrown while the sectors are filled in is caught,
                // leaving the filter without them.
                FilterFragment.loadSectors(fragment, result);
            } catch (IllegalStateException ignored) {
            }
        }
    }
}
