/*
 * Holds example retailers read from a remote JSON document. The URL constructor and update both
 * clear the list, fetch the URL with WebHelper and build one Retailer per object in its
 * "retailers" array.
 */
package es.galrobex.android.domain.entities;

import android.content.Context;
import android.util.Log;

import de.zenrorix.android.models.Retailer;
import es.galrobex.android.data.helper.WebHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetailerExamples extends ArrayList<Retailer> {

    public static final String TAG = "ProductExamples";
    private static final long serialVersionUID = 1L;

    // Constructors
    public RetailerExamples() {
    }

    public RetailerExamples(String sourceUrl) {
        getRemoteExamples(sourceUrl);
    }

    public static RetailerExamples getRetailerExamples(Context ctx) {
        return null;
    }

    private void getRemoteExamples(String url) {
        clear();

        // A null response leaves the list empty. A JSON error is logged and keeps only the
        // retailers built before it, and any other exception is printed.
        try {
            JSONObject examples = WebHelper.getHttpJson(url);
            if (examples != null) {
                JSONArray retailers = examples.getJSONArray("retailers");
                for (int i = 0; i < retailers.length(); i++) {
                    add(new Retailer(retailers.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            Log.e(RetailerExamples.TAG, "There was a JSON parsing error", e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Public methods
    public void update(String sourceUrl) {
        getRemoteExamples(sourceUrl);
    }
}
