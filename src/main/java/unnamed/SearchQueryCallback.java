/*
 * Handles the server's answer to a product-search deep link and picks the screen to open. The
 * constructor cuts the link to its path and takes the part after the localized offers path and "/"
 * as the query. The product viewer opens, with the query and the whole JSON answer, only for an
 * object answer whose searchTerm type is "product" and whose resultBrochures array is not empty.
 * Any other answer, and any failed call, opens the home screen.
 */
package unnamed;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import es.galrobex.android.presentation.deeplink.DeepLinkTranslations;
import es.galrobex.android.ui.activities.HomeActivity;
import es.galrobex.android.ui.activities.ViewerSearchProductActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A product-search link ({host}/ofertas/{product}): the query is the path after the offers
 * segment. A "product" answer with brochures opens the product viewer over it; anything else
 * opens the old home.
 */
public class SearchQueryCallback implements Callback<JsonElement> {
    public final Context context;
    public final String query;

    public SearchQueryCallback(Context context, String link) {
        this.context = context;
        // The fragment is cut first, then the query string: for ".../ofertas/milk?x=1#top",
        // dropping "#top" and then "?x=1" leaves ".../ofertas/milk", and the query is "milk".
        if (link.contains("#")) link = link.split("#")[0];
        if (link.contains("?")) link = link.split("\\?")[0];
        this.query = link.split(DeepLinkTranslations.getOffersPath(context) + "/")[1];
    }

    @Override
    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
        JsonObject data = response.body() != null && response.body().isJsonObject() ? response.body().getAsJsonObject() : null;
        if (data != null && data.has("searchTerm")
                && "product".equals(data.getAsJsonObject("searchTerm").get("type").getAsString())
                && data.has("resultBrochures") && data.getAsJsonArray("resultBrochures").size() > 0) {
            context.startActivity(ViewerSearchProductActivity.createIntent(context, query, "product", data.toString(), true));
        } else {
            context.startActivity(HomeActivity.createIntent(context));
        }
    }

    @Override
    public void onFailure(Call<JsonElement> call, Throwable t) {
        context.startActivity(HomeActivity.createIntent(context));
    }
}
