package unnamed;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import es.galrobex.android.data.loader.BrochureSearchLoader;
import es.galrobex.android.domain.entities.ProductSearchResults;
import es.galrobex.android.domain.entities.ViewerBrochure;

/**
 * The older product-search viewer's loader: the server's hits for the query, fetched (and the
 * search tracked) as the current version's BrochureSearchLoader does, for the support-library
 * LoaderManager. Delivers null when the search fails or finds nothing.
 */
public class SearchResultLoader extends AsyncTaskLoader<Brochure> {
    private final BrochureSearchLoader searchLoader;
    private Brochure result;

    public SearchResultLoader(Context context, String query) {
        super(context);
        searchLoader = new BrochureSearchLoader(context, query, false);
    }

    /** The result for hits handed over already (a deep link's search answer). */
    public static SearchResult fromDeepLink(ProductSearchResults results, boolean isRetailer) {
        return SearchResult.from(BrochureSearchLoader.createViewerBrochureFromSearchResults(results, isRetailer));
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
    public Brochure loadInBackground() {
        ViewerBrochure details = searchLoader.loadInBackground();
        result = details != null ? SearchResult.from(details) : null;
        return result;
    }
}
