/*
 * A list of alert results that can be refreshed from a JSON source URL. A fetch reads the
 * "alertResults" array, parses each entry into one scratch object and copies that entry's brochure
 * onto any items already in the list with the same id and page. Entries with no match are never
 * added, so the list has to be filled beforehand for a fetch to change anything.
 */
package de.zenrorix.android.models;

import android.util.Log;

import de.zenrorix.android.helper.WebHelper;

import java.util.ArrayList;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TickerItemResults extends ArrayList<TickerItemResult> {

	static final String TAG = "TickerItemResults";
	private static final long serialVersionUID = 8497998566630624933L;

	public TickerItemResults() {
	}

	public TickerItemResults(String sourceUrl) {
		getRemoteProductSearchResults(sourceUrl);
	}

	public void update(String sourceUrl) {
		getRemoteProductSearchResults(sourceUrl);
	}

	public void getRemoteProductSearchResults(String sourceUrl) {

		try {
			JSONObject jsonResult = WebHelper.getHttpJson(sourceUrl);

			if (jsonResult != null && jsonResult.has("alertResults")) {

				JSONArray brochuresJSON = jsonResult.getJSONArray("alertResults");

				int length = brochuresJSON.length();
				// One scratch instance is reused for every entry, so values from the previous
				// entry carry over into the next if its parse fails partway.
				TickerItemResult tmp = new TickerItemResult();
				for (int i = 0; i < length; i++) {
					tmp.parseAdditionalData(brochuresJSON.getJSONObject(i));
					findExistingResult(tmp);
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "There was a JSON parsing error", e);
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both id and page must match: an entry with id 5 and page 2 leaves an item with id 5 and page
	 * 1 untouched. Only the brochure reference is copied.
	 */
	private void findExistingResult(TickerItemResult tmp) {
		for (TickerItemResult item : this) {
			if (item.id == tmp.id && item.mPage == tmp.mPage) {
				item.setBrochure(tmp.getBrochure());
			}
		}
	}
}
