/*
 * Fills a product ticker item from JSON. Each "resultItems" entry with a non-null page becomes a
 * result item, the greatest date becomes the expiry date and UNREAD statuses are counted. The
 * remaining fields are copied from the top-level object.
 */
package es.galrobex.android.domain.entities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductTickerItem extends TickerItem {
    @Override
    public void fromJSON(JSONObject item) {
        try {
            JSONArray jsonArray = item.getJSONArray("resultItems");

            String expireDate = "";
            int countUnread = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);

                // Entries whose page is missing or JSON null are skipped, yet setCount below still
                // counts them. Entries paged 2/UNREAD, null/UNREAD and 5/READ give two result
                // items, count 3 and unread 1.
                if (!jsonObj.isNull("page")) {
                    // date and highlighting use getString, so a kept entry missing either one
                    // throws JSONException, which ends the whole parse and leaves the later fields
                    // unset.
                    this.addResultItem(
                            jsonObj.optString("id"),
                            jsonObj.optString("status"),
                            jsonObj.optInt("page"),
                            jsonObj.getString("date"),
                            jsonObj.getString("highlighting")
                    );

                    // Dates compare as strings, so the latest is the greatest in string order.
                    // With no kept entry, expireDate stays empty and is stored as "0".
                    if (jsonObj.optString("date").compareTo(expireDate) > 0) {
                        expireDate = jsonObj.optString("date");
                    }

                    if (jsonObj.optString("status").equals("UNREAD")) {
                        countUnread++;
                    }
                }
            }

            expireDate = expireDate.length() == 0 ? "0" : expireDate;
            this.setExpireDate(expireDate);

            this.setCount(jsonArray.length());
            this.setCountUnread(countUnread);

            this.setLat(item.optDouble("lat"));
            this.setLng(item.optDouble("lng"));
            this.setZip(item.optString("zip"));
            this.setLocation(item.optString("locality"));

            this.setName(item.optString("subject"));
            this.setDeactivateUrl(item.optString("deactivationLink"));
            this.setTickerId(item.optString("id"));
            this.setObjectId(item.optString("objectId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
