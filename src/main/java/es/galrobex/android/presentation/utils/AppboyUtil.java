/*
 * Holds the string keys used for analytics events, user attributes, event properties and favourite
 * types, so that every sender uses exactly the same spelling.
 */
package es.galrobex.android.presentation.utils;

public class AppboyUtil {

    // Events
    public static final String EVENT_CARD_SUGGEST = "card_suggest";
    public static final String EVENT_BROCHURE_VIEW = "brochure_view";
    public static final String EVENT_SEARCH_PRODUCT = "product_search";
    public static final String EVENT_SEARCH_RETAILER = "retailer_search";

    // User attributes
    public static final String ATTRIBUTE_LOYALTY_CARDS = "loyalty_cards";
    public static final String ATTRIBUTE_FAV_PRODUCT = "favourite_products";
    public static final String ATTRIBUTE_FAV_RETAILER = "favourite_retailers";
    /**
     * Only the country and city attribute keys carry the app-name prefix; the other keys are plain
     * words.
     */
    public static final String ATTRIBUTE_COUNTRY = "galrobex_country";
    public static final String ATTRIBUTE_CITY = "galrobex_city";
    /**
     * Minimum and maximum age are stored as two separate attributes rather than as one range
     * value.
     */
    public static final String ATTRIBUTE_MIN_AGE = "min_age";
    public static final String ATTRIBUTE_MAX_AGE = "max_age";
    public static final String ATTRIBUTE_RATED = "rated_app";

    // Event Properties
    public static final String PROPERTY_RETAILER_ID = "retailer_id";
    /**
     * These property keys identify the entity an event refers to, and are sent with the events
     * listed above.
     */
    public static final String PROPERTY_BROCHURE_ID = "brochure_id";
    public static final String PROPERTY_SECTOR_ID = "sector_id";
    public static final String PROPERTY_PRODUCT_ID = "product_id";

    // Favourite types
    public static final String FAV_TYPE_RETAILER = "RETAILER";
    /**
     * Product favourites use the value "SEARCH", not "PRODUCT", so any code that compares
     * favourite types must use this constant.
     */
    public static final String FAV_TYPE_PRODUCT = "SEARCH";
}
