package es.galrobex.android.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses like TickerItem but skips results whose page is null. resultCount still counts every
 * entry, and type and retailerLogoUrl are not read.
 */
public class ProductTickerItem extends TickerItem {
    @Override
    public final void parseJson(JSONObject json) {
        try {
            JSONArray resultItems = json.getJSONArray("resultItems");
            String lastDate = "";
            int unreadCount = 0;
            for (int x = 0; x < resultItems.length(); x++) {
                JSONObject resultItem = resultItems.getJSONObject(x);
                if (resultItem.isNull("page")) continue;
                addResult(resultItem.optString("id"), resultItem.optString("status"), resultItem.optInt("page"), resultItem.getString("date"), resultItem.getString("highlighting"));
                lastDate = resultItem.optString("date").compareTo(lastDate) > 0 ? resultItem.optString("date") : lastDate;
                unreadCount = resultItem.optString("status").equals("UNREAD") ? unreadCount + 1 : unreadCount;
            }
            // If no result is kept, lastDate becomes "0". Dates compare as strings.
            this.lastDate = lastDate.length() == 0 ? "0" : lastDate;
            resultCount = resultItems.length();
            this.unreadCount = unreadCount;
            latitude = json.optDouble("lat");
            longitude = json.optDouble("lng");
            zipCode = json.optString("zip");
            locality = json.optString("locality");
            subject = json.optString("subject");
            deactivationLink = json.optString("deactivationLink");
            id = json.optString("id");
            objectId = json.optInt("objectId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
