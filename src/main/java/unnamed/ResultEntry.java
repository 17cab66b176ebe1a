/*
 * Builds one search hit from a JSON object of the server answer. Page, highlighting and sector
 * come off the hit or its "brochure" object. The brochure's id, retailer, store and title are
 * copied into retailerInfo, whose other fields stay unset.
 */
package unnamed;

import com.google.gson.JsonObject;

/** One hit of the product search: a brochure page (its brochure and retailer in retailerInfo) and the sector of its retailer. */
public class ResultEntry {
    public final RetailerInfo retailerInfo = new RetailerInfo();
    public final int pageNumber;
    public final String highlighting;
    public final String sectorId;

    public ResultEntry(JsonObject hit) {
        JsonObject brochure = hit.getAsJsonObject("brochure");
        // A hit without "page" counts as page 1. Missing text fields become "", but a missing
        // retailerId or storeId stays null.
        pageNumber = hit.has("page") ? hit.get("page").getAsInt() : 1;
        highlighting = hit.has("highlighting") ? hit.get("highlighting").getAsString() : "";
        // Only the brochure id is read without a check. A brochure without it throws here, which
        // ResultList.search catches, giving null for the whole search.
        retailerInfo.brochureId = brochure.get("id").getAsString();
        retailerInfo.retailerId = brochure.has("retailerId") ? brochure.get("retailerId").getAsString() : null;
        retailerInfo.retailerName = brochure.has("retailerName") ? brochure.get("retailerName").getAsString() : "";
        retailerInfo.storeId = brochure.has("storeId") ? brochure.get("storeId").getAsString() : null;
        retailerInfo.title = brochure.has("title") ? brochure.get("title").getAsString() : "";
        // The sector counts only when it is a JSON object with an "id". A plain string or a
        // missing sector gives "".
        sectorId = brochure.has("sector") && brochure.get("sector").isJsonObject() && brochure.getAsJsonObject("sector").has("id")
                ? brochure.getAsJsonObject("sector").get("id").getAsString() : "";
    }
}
