package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.UtilFavourites;

/**
 * Adds the retailer named as a favourite, or removes it when it already is one, off the main
 * thread (the change is sent to the server by the favourites service).
 */
public class SaveFavouriteTask extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private final String name;

    public SaveFavouriteTask(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    @Override
    protected Void doInBackground(Void... params) {
        boolean favourite = UtilFavourites.getInstance().isTickerWithName(context, name);
        UtilFavourites.getInstance().toggleFavourite(context, name, favourite,
                Brochure.Source.WELCOME_FAVOURITES.toString(), null);
        return null;
    }
}
