/*
 * Fills a retailer ticker item from JSON. Each "resultItems" entry becomes a result item, the
 * greatest date becomes the expire date, and entries with status UNREAD are counted. Then
 * location, subject, link and ids are copied from the item.
 */
package de.zenrorix.android.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetailerTickerItem extends TickerItem 
{
	@Override
	public void fromJSON(JSONObject item) {
		try {
			// A missing "resultItems" array throws here, so the catch skips every setter and the
			// item keeps its earlier values.
			JSONArray resultItems = item.getJSONArray("resultItems");
			String date = "";
			int unreadCount = 0;
			for (int m = 0; m < resultItems.length(); m++) {
				JSONObject obj = resultItems.getJSONObject(m);

					addResultItem(obj.optLong("id"),obj.optString("status"),obj.optInt("page",1),
							obj.optString("date"),obj.optString("highlighting"));
					
					// Dates are compared as strings, so the date kept is the lexicographically
					// greatest one.
					if(obj.optString("date").compareTo(date)>0){
						 date = obj.optString("date");
					}
					if(obj.optString("status").equals("UNREAD")) {
						unreadCount++;
					}
			}
			// With no entries, or no entry carrying a date, the expire date becomes "0" rather
			// than an empty string.
			if(date.length() == 0) date = "0";
			setExpireDate(date);
			setCount(resultItems.length());
			setCountUnread(unreadCount);
			
			setLat(item.optDouble("lat"));
			setLng(item.optDouble("lng"));
			setZip(item.optString("zip"));
			setLocation(item.optString("locality"));
			setName(item.optString("subject"));
			setDeactivateUrl(item.optString("deactivationLink"));
			setTickerId(item.optString("id"));
			setObjectId(item.optInt("objectId"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
