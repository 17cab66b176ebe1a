package unnamed;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import es.galrobex.android.data.loader.BrochuresLoader;
import es.galrobex.android.domain.entities.Brochures;

/**
 * The old brochure grid's loader: a page of brochures in the chosen order (0 new, 1 near,
 * 2 popular), fetched as the current version's BrochuresLoader fetches it, for the
 * support-library LoaderManager. Counts the loads running; a forced refresh starts from page one.
 */
public class BrochureLoader extends AsyncTaskLoader<Brochures> {
    private static int loadingCount = 0;
    private static boolean forceRefresh = false;
    private final BrochuresLoader brochuresLoader;
    private boolean counted = false;
    private Brochures result;
    public LoadFailureListener failureListener;

    public BrochureLoader(Context context, int gridMode, boolean nextPage, Brochures previous) {
        super(context);
        boolean keepPrevious = nextPage && !forceRefresh && previous != null;
        forceRefresh = false;
        if (keepPrevious) {
            BrochuresLoader.updateOffset();
        }
        brochuresLoader = new BrochuresLoader(context, gridMode, keepPrevious, previous);
    }

    public static void setForceRefresh(boolean force) {
        forceRefresh = force;
    }

    public static int getLoadingCount() {
        return loadingCount;
    }

    public void decrementLoadingCount() {
        if (counted) {
            counted = false;
            loadingCount--;
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        } else {
            if (!counted) {
                counted = true;
                loadingCount++;
            }
            forceLoad();
        }
    }

    @Override
    public Brochures loadInBackground() {
        result = brochuresLoader.loadInBackground();
        return result;
    }
}
