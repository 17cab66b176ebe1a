package de.zenrorix.android.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/** Wrapper for a single Highlight JSON object, providing easy access to all Highlight data. */
public class Highlight implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The statics for a Highlight's data. */
    public static final String HIGHLIGHT_PRICE = "price";
    public static final String HIGHLIGHT_PRODUCT_NAME = "productName";
    public static final String HIGHLIGHT_DESCRIPTION = "description";
    public static final String HIGHLIGHT_PAGE = "page";

    /** Product's name. */
    private String mProductName;
    /** Product's description. */
    private String mDescription;
    /** Product's price. */
    private String mPrice;
    /** Number of the page at which the product is on. */
    private int mPage;

    /**
     * A missing name, description or price is read as an empty string. A JSONException on the
     * page is only printed, leaving it at 0.
     * The page arrives as a string, and a non-numeric value throws NumberFormatException.
     */
    public Highlight(JSONObject jsonHighlight) {
        try {
            mProductName = jsonHighlight.optString(HIGHLIGHT_PRODUCT_NAME);
            mDescription = jsonHighlight.optString(HIGHLIGHT_DESCRIPTION);
            mPrice = jsonHighlight.optString(HIGHLIGHT_PRICE);
            mPage = Integer.parseInt(jsonHighlight.getString(HIGHLIGHT_PAGE));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Returns the product's name. */
    public String getProductName() {
        return mProductName;
    }

    /** Returns the product's description. */
    public String getDescription() {
        return mDescription;
    }

    /** Returns the product's price. */
    public String getPrice() {
        return mPrice;
    }

    /** Returns the number of the page onto which the product is on. */
    public int getPageNr() {
        return mPage;
    }

    /** Returns a combination of name, price and description. */
    public String getText() {
        // Every hyphen is removed from the price, so "1,99-" becomes "1,99". The result embeds
        // HTML markup. A missing price is read as an empty string.
        return mProductName + " " + mPrice.replace("-", "") + "<br> <small>" + mDescription
                + "</small>";
    }

    /** Returns the product's name and price. */
    public String getCompactText() {
        // Same hyphen removal as getText, without the HTML markup.
        return mProductName + " " + mPrice.replace("-", "");
    }

}
