/*
 * Wraps one product search hit. The constructor reads the page number, closest store distance,
 * highlighting text and brochure from a JSON object. The getters return them, turning the
 * highlighting into simple HTML and formatting the distance through FormatterUtil.
 */
package es.galrobex.android.domain.entities;

import es.galrobex.android.data.helper.BrochureHelper;
import es.galrobex.android.domain.exceptions.HttpException;
import es.galrobex.android.presentation.utils.FormatterUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductSearchResult {

    public static final String BROCHURE_RESULT_PAGE = "page";
    public static final String BROCHURE_RESULT_DISTANCE = "closestStoreDistance";
    public static final String BROCHURE_RESULT_HIGHLIGHTING = "highlighting";
    public static final String BROCHURE = "brochure";
    public int mPage = 0;
    public Double mClosestStoreDistance;
    public String mHighlighting;
    public Brochure mBrochure;

    public ProductSearchResult(JSONObject jsonResult) throws HttpException {
        try {
            // The opt reads never throw: a missing page becomes 0, a missing distance NaN and
            // missing highlighting an empty string. Only a missing or non-object "brochure" raises
            // JSONException, which is rethrown as HttpException.
            mPage = jsonResult.optInt(BROCHURE_RESULT_PAGE);
            mClosestStoreDistance = jsonResult.optDouble(BROCHURE_RESULT_DISTANCE);
            mHighlighting = jsonResult.optString(BROCHURE_RESULT_HIGHLIGHTING);
            mBrochure = BrochureHelper.getBrochureSearchFromList(jsonResult.getJSONObject(BROCHURE));
            mBrochure.setSearchPage(mPage);

        } catch (JSONException e) {
            throw new HttpException(e, 0, "There was a JSON parsing error");
        }
    }

    public int getPageNr() {
        return mPage;
    }

    public Double getClosestStoreDistance() {
        return mClosestStoreDistance;
    }

    public String getHighlighting() {
        // Turns "<strong>x</strong>" into "<b>x</b>" and each newline into "<br>".
        String result = mHighlighting.replaceAll("strong>", "b>");
        result = result.replaceAll("\n", "<br>");
        return result;
    }

    public String getPrettyDistance() {
        return FormatterUtil.getPrettyDistance(mClosestStoreDistance);
    }

    public Brochure getBrochure() {
        return mBrochure;
    }
}
