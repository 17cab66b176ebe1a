/*
 * Holds the product strings from the "products" array of a JSON reply fetched from a URL. The list
 * is filled by the URL constructor and refilled by update.
 */
package de.zenrorix.android.models;

import android.util.Log;

import de.zenrorix.android.helper.WebHelper;

import java.util.ArrayList;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductExamples extends ArrayList<String> 
{
	static final String TAG = "ProductExamples";
	private static final long serialVersionUID = -4034331902036533303L;
	
	private String sourceUrl = "";
	
	public ProductExamples() {
	}
	
	public ProductExamples(String sourceUrl) {
		getRemoteExamples(sourceUrl);
	}
	
	public void update(String sourceUrl) {
		getRemoteExamples(sourceUrl);
	}
	
	private void getRemoteExamples(String url){
		sourceUrl = url;

		// Cleared first, so a null reply leaves the list empty. A parse error leaves it empty or
		// holding only the entries added before the error.
		this.clear();
		JSONObject jsonResult;
		JSONArray jsonDealsArray;
		try {
			jsonResult = WebHelper.getHttpJson(sourceUrl);
			if (null != jsonResult)
			{
				jsonDealsArray = jsonResult.getJSONArray("products");

				for (int i = 0; i <jsonDealsArray.length(); i++)
				{
					add(jsonDealsArray.getString(i));
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "There was a JSON parsing error", e);
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}
}
