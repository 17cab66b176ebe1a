/*
 * Parses a product search response into a sparse array of ProductSearchResult keyed by each hit's
 * index in the "resultBrochures" array. The GridData accessors serve it to the brochure grid
 * adapter. Data comes from a JSON object passed in or from a URL fetched by WebHelper. Both paths
 * end in initProductSearchResultsFromJSON, which also records the search term's sector id and
 * type. Every per-position accessor returns null, or -1 for the image ratio, when no result is
 * stored at that key.
 */
package es.galrobex.android.domain.entities;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.domain.exceptions.HttpException;
import es.galrobex.android.presentation.adapter.SimpleBrochuresGridAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSearchResults extends SparseArray<ProductSearchResult>
        implements SimpleBrochuresGridAdapter.GridData<ProductSearchResult> {
    public static final String BROCHURES_RESULT = "resultBrochures";
    public static final String TAG = "Brochures";
    private static final String SECTOR_ID = "retailerSectorId";
    private static final String SEARCH_TERM = "searchTerm";
    private static final String SEARCH_TYPE = "type";
    private String searchType;
    private String sectorId;

    public ProductSearchResults(String sourceUrl) {
        getRemoteProductSearchResults(sourceUrl);
    }

    public ProductSearchResults(JSONObject brochures) {
        initProductSearchResultsFromJSON(brochures);
    }

    /**
     * A null object leaves the array untouched. Parse errors are logged, not thrown, and stop the
     * parse where they occur, so results put before the error stay.
     */
    private void initProductSearchResultsFromJSON(JSONObject brochures) {
        if (brochures != null) {
            try {
                JSONArray resultJsonArray = brochures.getJSONArray(BROCHURES_RESULT);
                // The search term is read before any result, so a "searchTerm" object that lacks a
                // retailerSectorId or type string aborts the parse and stores no results.
                if (brochures.has(SEARCH_TERM)) {
                    JSONObject searchTerm = brochures.getJSONObject(SEARCH_TERM);
                    if (searchTerm != null) {
                        sectorId = searchTerm.getString(SECTOR_ID);
                        searchType = searchTerm.getString(SEARCH_TYPE);
                    }
                }
                int size = resultJsonArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonBrochure = resultJsonArray.getJSONObject(i);
                    ProductSearchResult result = new ProductSearchResult(jsonBrochure);
                    // Hits without a brochure are skipped, but keys stay equal to JSON indexes.
                    // With three hits and the middle one skipped, the keys are 0 and 2, getCount
                    // returns 2 and getElement(1) returns null.
                    if (result.getBrochure() != null) {
                        this.put(i, result);
                    }
                }
            } catch (JSONException e) {
                Log.e(ProductSearchResults.TAG, "There was a JSON parsing error", e);
            } catch (HttpException e) {
                Log.e(ProductSearchResults.TAG, "There was a JSON parsing error", e);
            }
        }
    }

    /**
     * Does not clear first: put replaces keys that reappear, and keys beyond the new response's
     * hits keep their old results.
     */
    public void update(String sourceUrl) {
        getRemoteProductSearchResults(sourceUrl);
    }

    /**
     * Fetch failures of any kind are logged, and a null JSON result leaves the array as it was.
     */
    public void getRemoteProductSearchResults(String url) {
        try {
            JSONObject searchResultJsonArray = WebHelper.getHttpJson(url);
            initProductSearchResultsFromJSON(searchResultJsonArray);
        } catch (Exception e) {
            Log.e(ProductSearchResults.TAG, "There was a JSON parsing error", e);
        }
    }

    @Override
    public ProductSearchResult getElement(int position) {
        // Looks up by key, not by index: SparseArray.get returns null when position has no entry.
        return this.get(position);
    }

    @Override
    public int getCount() {
        // Counts stored entries, which can be fewer than the highest key plus one when hits were
        // skipped.
        return this.size();
    }

    @Override
    public String getBrochureId(int position) {
        // Assumes any stored result has a brochure; the parser stores only results whose
        // getBrochure() is non-null.
        ProductSearchResult element = getElement(position);
        if (element != null)
            return element.getBrochure().getBrochureId();
        else
            return null;
    }

    @Override
    public String getRetailerId(int position) {
        ProductSearchResult element = getElement(position);
        if (element != null)
            return element.getBrochure().getRetailerId();
        else
            return null;
    }

    @Override
    public String getRetailerName(int position) {
        ProductSearchResult element = getElement(position);
        if (element != null)
            return element.getBrochure().getRetailerName();
        else
            return null;
    }

    @Override
    public String getPreviewImage(int position) {
        ProductSearchResult element = getElement(position);
        if (element != null)
            return element.getBrochure().getBrochurePreviewImage();
        else
            return null;
    }

    @Override
    public float getPreviewImageRatio(int position) {
        ProductSearchResult element = getElement(position);
        if (element != null)
            return element.getBrochure().getBrochurePreviewImageRatio();
        else
            return -1;
    }

    @Override
    public String getLat(int position) {
        ProductSearchResult element = getElement(position);
        if (element != null)
            return element.getBrochure().getLat();
        else
            return null;
    }

    @Override
    public String getLng(int position) {
        ProductSearchResult element = getElement(position);
        if (element != null)
            return element.getBrochure().getLng();
        else
            return null;
    }

    @Override
    public String getValidity(Context context, int position) {
        ProductSearchResult element = getElement(position);
        if (element != null)
            return element.getBrochure().getValidityText(context.getResources());
        else
            return null;
    }

    @Override
    public String getDistance(int position) {
        ProductSearchResult element = getElement(position);
        if (element != null)
            return element.getPrettyDistance();
        else
            return null;
    }

    @Override
    public String getCity(int position) {
        ProductSearchResult element = getElement(position);
        if (element != null)
            return element.getBrochure().getCity();
        else
            return null;
    }

    public String getSearchTermSectorId() {
        return sectorId;
    }

    public String getSearchType() {
        return this.searchType;
    }
}
