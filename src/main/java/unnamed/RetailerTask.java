package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import es.galrobex.android.domain.entities.UtilFavourites;
import es.galrobex.android.ui.activities.ViewerActivity;

/**
 * Looks up whether the brochure's retailer is one of the user's favourites (its alert name) off
 * the main thread; then the viewer's favourite item can be used and shows that state.
 */
public class RetailerTask extends AsyncTask<Void, Void, Boolean> {
    private final ViewerActivity activity;
    private final Context context;
    private final String retailerName;

    public RetailerTask(ViewerActivity activity, Context context, String retailerName) {
        this.activity = activity;
        this.context = context;
        this.retailerName = retailerName;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return UtilFavourites.getInstance().isTickerWithName(context, retailerName);
    }

    @Override
    protected void onPostExecute(Boolean isFavourite) {
        activity.favourite = isFavourite;
        activity.canFavourite = true;
        activity.invalidateOptionsMenu();
    }
}
