/*
 * A list of retailers fetched from a URL's "retailers" array. Each fetch empties the list first. A
 * JSON error is logged and an HTTP error is printed, so after a failure the list is empty or only
 * partly filled.
 */
package de.zenrorix.android.models;

import android.content.Context;
import android.util.Log;

import de.zenrorix.android.helper.WebHelper;

import java.util.ArrayList;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetailerExamples extends ArrayList<Retailer> {
	
	private static final long serialVersionUID = 1L;
	static final String TAG = "ProductExamples";

	public RetailerExamples() {
		
	}
	
	public RetailerExamples(String sourceUrl) {
		getRemoteExamples(sourceUrl);
	}
	
	public static RetailerExamples getRetailerExamples(Context ctx) {
		return null;
	}

	public void update(String sourceUrl) {
		getRemoteExamples(sourceUrl);
	}

	private void getRemoteExamples(String sourceUrl) {
		// Clearing before the request means a failed fetch leaves the list empty, not holding the
		// retailers from an earlier fetch.
		this.clear();
		
		try {

			JSONObject jsonResult = WebHelper.getHttpJson(sourceUrl);
			
			if (jsonResult != null) {				
				JSONArray retailersJSON = jsonResult.getJSONArray("retailers");	
				
				for (int i = 0; i < retailersJSON.length(); i++) {
					// The Retailer constructor throws when id or name is missing. That ends the
					// whole loop through the catch below, and the retailers added before it stay.
					Retailer r = new Retailer(retailersJSON.getJSONObject(i));
					if (null != r) {
						add(r);
					}
				}
			}

		} catch (JSONException e) {
			Log.e(TAG, "There was a JSON parsing error", e);
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}

}
