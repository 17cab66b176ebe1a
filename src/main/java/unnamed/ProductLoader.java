package unnamed;

import es.galrobex.android.fragment.search.SearchFragment;

/** The old search's results for a query picked as a product or a retailer suggestion (loader 10). */
public class ProductLoader extends SearchLoader {
    public final boolean retailer;

    public ProductLoader(SearchFragment fragment, boolean retailer) {
        super(fragment, (byte) 0);
        this.retailer = retailer;
    }
}
