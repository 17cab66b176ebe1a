/*
 * Fills a retailer ticker item from JSON. Every "resultItems" entry becomes a result item, the
 * greatest date string becomes the expiry date and UNREAD statuses are counted. Location, name,
 * links and ids come from the top-level object.
 */
package es.galrobex.android.domain.entities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetailerTickerItem extends TickerItem {
    public RetailerTickerItem() {}

    @Override
    public void fromJSON(JSONObject item) {
        try{
            // Only a missing "resultItems" array or a non-object entry throws here. All other
            // reads use opt defaults, so a page defaults to 1 and a missing date or highlighting
            // to an empty string.
            JSONArray jsonArray = item.getJSONArray("resultItems");

            String expireDate = "";
            int countUnread = 0;
            for (int i=0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);

                this.addResultItem(
                        jsonObj.optString("id"),
                        jsonObj.optString("status"),
                        jsonObj.optInt("page", 1),
                        jsonObj.optString("date"),
                        jsonObj.optString("highlighting")
                );

                if (jsonObj.optString("date").compareTo(expireDate) > 0)
                    expireDate = jsonObj.optString("date");

                if (jsonObj.optString("status").equals("UNREAD"))
                    countUnread++;
            }
            expireDate = expireDate.length() == 0 ? "0" : expireDate;
            this.setExpireDate(expireDate);
            // No entry is skipped, so the count equals the number of addResultItem calls above.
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
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
}
