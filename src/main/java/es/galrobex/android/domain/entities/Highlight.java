package es.galrobex.android.domain.entities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One highlighted product on a brochure page, built from a JSON object.
 */
public class Highlight implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * JSON constants
	 */
	public static final String HIGHLIGHT_PAGE = "page";
	public static final String HIGHLIGHT_PRICE = "price";
	public static final String HIGHLIGHT_PRODUCT_NAME = "productName";
	public static final String HIGHLIGHT_DESCRIPTION = "description";

    private String mDescription, mPrice, mProductName;
	private int mPage;

    /**
     * Constructor
     *
     * @param highlight
     */
	public Highlight(JSONObject highlight) {
        // Keys are read in this order; a missing description or price becomes an empty string.
        // If the product name or page is missing the JSONException is only printed, and
        // fields not yet read stay null or 0.
        try {
            mProductName = highlight.getString(HIGHLIGHT_PRODUCT_NAME);
            mDescription = highlight.optString(HIGHLIGHT_DESCRIPTION, "");
            mPrice = highlight.optString(HIGHLIGHT_PRICE, "");
            // The page is read as a string and then parsed, so a non-numeric value throws
            // NumberFormatException, which this catch does not handle.
            mPage = Integer.parseInt(highlight.getString(HIGHLIGHT_PAGE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	public String getCompactText() {
		// Every "-" is removed from the price, so "-5.99" becomes "5.99".
		String modifiedPrice = mPrice.replace("-", "");
		return mProductName + " " + modifiedPrice;
	}

	public String getDescription() {
		return mDescription;
	}

	public int getPageNr() {
		return this.mPage;
	}

	public String getPrice() {
		return this.mPrice;
	}


	public String getProductName() {
		return mProductName;
	}

	public String getText() {
		String modifiedPrice = mPrice.replace("-", "");
		// Builds an HTML fragment, with the description on a second, smaller line.
		return mProductName + " " + modifiedPrice + "<br> <small>" + mDescription + "</small>";
	}
}
