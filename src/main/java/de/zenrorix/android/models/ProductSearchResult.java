/*
 * Wraps one search hit: a page number, highlighted text, the closest store distance and a brochure
 * built by BrochureHelper.
 */
package de.zenrorix.android.models;

import de.zenrorix.android.helper.BrochureHelper;
import de.zenrorix.android.helper.LocationHelper;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSearchResult {
	
	public static final String BROCHURE_RESULT_PAGE  = "page";
	public static final String BROCHURE_RESULT_HIGHLIGHTING  = "highlighting";
	public static final String BROCHURE_RESULT_DISTANCE = "closestStoreDistance";
	public static final String BROCHURE	= "brochure";
	
	int mPage = 0;
	String mHighlighting;
	Double mClosestStoreDistance;
	Brochure mBrochure;
	
	public ProductSearchResult(JSONObject data) throws HttpException {
		
		try {
			// When a key is missing, the opt getters return 0, an empty string and NaN. A missing
			// brochure key throws a JSONException, which is rethrown as an HttpException.
			mPage = data.optInt(BROCHURE_RESULT_PAGE);
			mHighlighting = data.optString(BROCHURE_RESULT_HIGHLIGHTING);
			mClosestStoreDistance = data.optDouble(BROCHURE_RESULT_DISTANCE);
			mBrochure = BrochureHelper.getBrochureFromList(data.getJSONObject(BROCHURE));
		} catch (JSONException e) {
			throw new HttpException("There was a JSON parsing error", e);
		}
	}
	
	public int getPageNr(){
		return mPage;
	}
	
	public String getHighlighting(){
		// Turns strong tags into b tags and newlines into br tags, so "<strong>milk</strong>\n"
		// becomes "<b>milk</b><br>".
		return mHighlighting.replaceAll("strong>", "b>").replaceAll("\n", "<br>");
	}
	
	public Double getClosestStoreDistance() {
		return mClosestStoreDistance;
	}
	
	public String getPrettyDistance() {
		return LocationHelper.getPrettyDistance(mClosestStoreDistance.doubleValue());
	}
	
	public Brochure getBrochure(){
		return mBrochure;
	}

}
