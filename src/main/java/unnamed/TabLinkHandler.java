package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import es.galrobex.android.presentation.deeplink.DeepLinkTranslations;
import es.galrobex.android.presentation.utils.ConfigurationUtil;

/**
 * A sector-map link ({host}/{location}/{place}/filiales-s-{sector}): the sector becomes the
 * user's filter, and the filter screens are told, before the old home opens on its map tab.
 */
public class TabLinkHandler {
    public final Context context;

    public TabLinkHandler(Context context, String link) {
        this.context = context;
        if (link.contains("#")) link = link.split("#")[0];
        if (link.contains("?")) link = link.split("\\?")[0];
        ConfigurationUtil.setUserFilterSettings(context, link.split(DeepLinkTranslations.getStoresPath(context) + "-s-")[1]);
        Intent intent = new Intent("custom-intent");
        intent.putExtra("FilterActivity", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
