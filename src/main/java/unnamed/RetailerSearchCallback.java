/*
 * The constructor derives the retailer query from the link once. onResponse and onFailure each
 * start one activity from the stored context: the retailer viewer when the answer qualifies,
 * otherwise the home screen.
 */
package unnamed;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import es.galrobex.android.presentation.deeplink.DeepLinkTranslations;
import es.galrobex.android.ui.activities.HomeActivity;
import es.galrobex.android.ui.activities.ViewerSearchRetailerActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A retailer-search link ({host}/tiendas/{retailer} or {host}/{retailer}/catalogos-r): the query is
 * the retailer's segment. A "retailer" answer with brochures opens the older retailer viewer on the
 * first one; anything else opens the old home.
 */
public class RetailerSearchCallback implements Callback<JsonElement> {
    public final Context context;
    public final String query;

    /**
     * Example with the first search path "tiendas": {host}/tiendas/acme?x=1#top loses "#top", then
     * "?x=1", leaving {host}/tiendas/acme. That contains "tiendas/", so the query is "acme".
     */
    public RetailerSearchCallback(Context context, String link) {
        this.context = context;
        // The fragment is cut before the query string, because a "?" may appear after the "#".
        if (link.contains("#")) link = link.split("#")[0];
        if (link.contains("?")) link = link.split("\\?")[0];
        String[] searchPaths = DeepLinkTranslations.getRetailerSearchPaths(context);
        if (link.contains(searchPaths[0] + "/")) {
            // Element 1 is the text after the first match, so any deeper segments stay in the
            // query. For example, tiendas/acme/x gives "acme/x".
            this.query = link.split(searchPaths[0] + "/")[1];
        } else {
            // Second form: {host}/acme/catalogos-r is cut at "/catalogos-r" to give {host}/acme.
            // Its last "/" segment, "acme", becomes the query.
            String[] beforePath = link.split("/" + searchPaths[1])[0].split("/");
            this.query = beforePath[beforePath.length - 1];
        }
    }

    @Override
    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
        // A missing or non-object body counts as no data, which leads to the home screen.
        JsonObject data = response.body() != null && response.body().isJsonObject() ? response.body().getAsJsonObject() : null;
        JsonArray brochures = data != null && data.has("resultBrochures") ? data.getAsJsonArray("resultBrochures") : null;
        // All of these must hold: a searchTerm of type "retailer", and a non-empty brochure list.
        if (data != null && data.has("searchTerm")
                && "retailer".equals(data.getAsJsonObject("searchTerm").get("type").getAsString())
                && brochures != null && brochures.size() > 0) {
            String brochureId = brochures.get(0).getAsJsonObject().getAsJsonObject("brochure").get("id").getAsString();
            // The whole answer is passed along as a string, and the viewer opens on the first
            // brochure's id.
            context.startActivity(ViewerSearchRetailerActivity.createIntent(context, data.toString(), brochureId, query));
        } else {
            context.startActivity(HomeActivity.createIntent(context));
        }
    }

    @Override
    public void onFailure(Call<JsonElement> call, Throwable t) {
        // A failed request also falls back to the home screen.
        context.startActivity(HomeActivity.createIntent(context));
    }
}
