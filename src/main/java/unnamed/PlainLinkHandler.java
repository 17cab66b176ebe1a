/*
 * Cuts a retailer-map link down to its path, then opens MapSearchActivity with a search action
 * carrying the retailer's id and name read from that path.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import es.galrobex.android.presentation.deeplink.DeepLinkTranslations;
import es.galrobex.android.ui.activities.MapSearchActivity;

/**
 * A retailer-map link ({host}/{location}/{retailer}/filiales-r-{retailerId}): opens the old store
 * search filtered to that retailer.
 */
public class PlainLinkHandler {
    private final Context context;
    private final String link;

    public PlainLinkHandler(Context context, String link) {
        this.context = context;
        // The fragment is cut before the query, so "a?x#y" becomes "a?x" and then "a".
        if (link.contains("#")) link = link.split("#")[0];
        if (link.contains("?")) link = link.split("\\?")[0];
        this.link = link;
    }

    public void handle() {
        String storesPath = DeepLinkTranslations.getStoresPath(context);
        String[] beforeStores = link.split("/" + storesPath)[0].split("/");
        Intent intent = new Intent(context, MapSearchActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        // For .../madrid/acme/filiales-r-42 with the stores path "filiales", the filter is "42",
        // and the name is "acme", the last segment before the stores path.
        intent.putExtra("extra_retailer_filter", link.split(storesPath + "-r-")[1]);
        intent.putExtra("extra_retailer_name", beforeStores[beforeStores.length - 1]);
        context.startActivity(intent);
    }
}
