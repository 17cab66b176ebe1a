/*
 * Fetches product-search results as JSON and exposes each result's brochure fields to the brochure
 * grid adapter by position. The constructor and update both go through
 * getRemoteProductSearchResults. That method reads the "resultBrochures" array, wraps each object
 * in a ProductSearchResult and stores those that carry a brochure. Each getter looks up its
 * position and reads through that result's brochure. JSON and HTTP failures are only logged, so
 * the collection keeps whatever was stored before the failure.
 */
package de.zenrorix.android.models;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import de.zenrorix.android.adapter.SimpleBrochuresGridAdapter;
import de.zenrorix.android.helper.WebHelper;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keys are dense positions 0..size()-1: results without a brochure are skipped, not stored. The
 * getters fall back to null or -1 for a key that holds nothing.
 */
public class ProductSearchResults extends SparseArray<ProductSearchResult> implements SimpleBrochuresGridAdapter.GridData {
	public static final String BROCHURES_RESULT = "resultBrochures";
	public static final String TAG = "Brochures";

    public ProductSearchResults(String url) {
		getRemoteProductSearchResults(url);
	}


	/** The results of a new search take the place of all earlier ones. */
	public void update(String url) {
		clear();
		getRemoteProductSearchResults(url);
	}

	/**
	 * Existing entries are not cleared here; put() replaces only the entry at the same position.
	 */
	public void getRemoteProductSearchResults(String url)
	{
		try {
			
				// A response without a "resultBrochures" key throws JSONException, which is logged
				// below, and nothing is added.
				JSONArray brochuresJSON = WebHelper.getHttpJson(url).getJSONArray(BROCHURES_RESULT);

				int length = brochuresJSON.length();
				// The position advances only when a result is stored. With three objects where the
				// second has no brochure, the stored results land at keys 0 and 1.
				int position = 0;
				for (int i = 0; i < length; i++) {
	                ProductSearchResult res = new ProductSearchResult(brochuresJSON.getJSONObject(i));
	                if (res != null && res.getBrochure() != null) {
	                	put(position++, res);
	                }
	            }
			
		} catch (JSONException e) {
			Log.e(TAG, "There was a JSON parsing error", e);
		} catch (HttpException e) {
            Log.e(TAG, "There was a JSON parsing error", e);
		}
	}

	@Override
	public int getCount() {
		// Because keys are dense, size() is also one past the highest valid position.
		return size();
	}

	@Override
	public String getRetailerName(int position) {
        ProductSearchResult res = get(position);
		return res != null ? res.getBrochure().getRetailerName() : null;
	}
	
	@Override
	public int getRetailerId(int position) {
        ProductSearchResult res = get(position);
		return res != null ? res.getBrochure().getRetailerId() : -1;
	}

	@Override
	public String getCity(int position) {
        ProductSearchResult res = get(position);
		return res != null ? res.getBrochure().getCity() : null;
	}

	@Override
	public String getLat(int position) {
        ProductSearchResult res = get(position);
		return res != null ? res.getBrochure().getLat() : null;
	}
	
	@Override
	public String getLng(int position) {
        ProductSearchResult res = get(position);
		return res != null ? res.getBrochure().getLng() : null;
	}

	@Override
	public String getPreviewImage(int position) {
        ProductSearchResult res = get(position);
		return res != null ? res.getBrochure().getBrochurePreviewImage() : null;
	}

	@Override
	public String getValidity(Context ctx, int position) {
        ProductSearchResult res = get(position);
		// The context supplies the resources the brochure needs to build its validity text.
		return res != null ? res.getBrochure().getValidityText(ctx.getResources()) : null;
	}

	@Override
	public String getDistance(int position) {
        ProductSearchResult res = get(position);
		// Unlike the other getters, the distance comes from the result itself, not from its
		// brochure.
		return res != null ? res.getPrettyDistance() : null;
	}

	@Override
	public int getBrochureId(int position) {
        ProductSearchResult res = get(position);
		return res != null ? res.getBrochure().getId() : -1;
	}

    @Override
    public float getPreviewImageRatio(int position) {
        ProductSearchResult res = this.get(position);
        // A missing position yields -1 as a float, a value no real ratio takes.
        return res != null ? res.getBrochure().getBrochurePreviewImageRatio() : -1;
    }
}
