/*
 * Holds a list of example product strings read from a remote JSON document. The URL constructor
 * and update both fetch the URL and refill the list from its "products" array, replacing what it
 * held before.
 */
package es.galrobex.android.domain.entities;

import android.util.Log;

import es.galrobex.android.data.helper.WebHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductExamples extends ArrayList<String> {
    private static final long serialVersionUID = -4034331902036533303L;
    public static final String TAG = "ProductExamples";

    private String sourceUrl = "";

    // Constructors
    public ProductExamples() {
    }

    public ProductExamples(String url) {
        getRemoteExamples(url);
    }

    public void update(String url) {
        getRemoteExamples(url);
    }

    // Private methods
    private void getRemoteExamples(String sourceUrl) {
        this.sourceUrl = sourceUrl;
        // Cleared before fetching, so a failed fetch leaves the list empty, and a parse error
        // leaves only the entries added before it.
        clear();
        try {
            JSONObject examples = WebHelper.getHttpJson(this.sourceUrl);
            if (examples != null) {
                JSONArray examplesJsonArray = examples.getJSONArray("products");
                for (int i = 0; i < examplesJsonArray.length(); i++) {
                    this.add(examplesJsonArray.getString(i));
                }
            }
        } catch (JSONException e) {
            Log.e(ProductExamples.TAG, "There was a JSON parsing error", e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
