/*
 * Describes one analytics event as four strings (screen, category, action and label) and gathers
 * the string values used for them as shared constants. Constructors fill the category, and
 * optionally the action and label; the screen is set only through setScreen. Every field starts as
 * an empty string, so any part that is not supplied reads back as "" rather than null. Category
 * has no setter, so it is fixed once the object is built.
 */
package es.galrobex.android.domain.entities;

import java.io.Serializable;

/**
 * Trackt GA events
 *
 */
public class GoogleAnalyticsEvent implements Serializable {

    /**
     * Extra event information
     */
    public static final String EXTRA_EVENT = "eventInfo";

    /**
     * Event Labels
     */
    public static final String LABEL_CLIENT = "CST";
    /**
     * Label codes; an event holds one label string, so a caller picks one of these through the
     * three-argument constructor or setLabel.
     */
    public static final String LABEL_NO_CLIENT = "NCST";

    // Screens
    public static final String SCREEN_HOME = "home";
    public static final String SCREEN_FAVOURITES = "favourites";
    public static final String SCREEN_STORES = "stores";
    public static final String SCREEN_MALLS = "malls";
    public static final String SCREEN_MALL_DETAILS = "mall_details";
    public static final String SCREEN_MY_LIST = "my_list";
    public static final String SCREEN_STORE_DETAILS = "store_details";
    public static final String SCREEN_INBOX = "inbox";
    public static final String SCREEN_SETTINGS = "settings";
    /**
     * Same value as CATEGORY_VIEWER, so a screen name and a category can carry the identical
     * string "viewer".
     */
    public static final String SCREEN_BROCHURE_VIEWER = "viewer";
    public static final String SCREEN_PRODUCT_VIEWER = "product_search_viewer";
    public static final String SCREEN_RETAILER_VIEWER = "retailer_search_viewer";
    public static final String SCREEN_TUTORIAL = "tutorial";
    public static final String SCREEN_LOCATION = "location";
    public static final String SCREEN_MORE_OPTIONS = "more_options";
    public static final String SCREEN_COUNTRY_SELECTION = "country_selection";

    // Categories
    public static final String CATEGORY_VIEWER = "viewer";
    public static final String CATEGORY_MENU = "menu";
    public static final String CATEGORY_SEARCH = "search";
    public static final String CATEGORY_TUTORIAL = "tutorial";
    public static final String CATEGORY_LOCATION = "location";
    public static final String CATEGORY_OFFERS = "offers";
    public static final String CATEGORY_MAP = "map";
    public static final String CATEGORY_RATING = "rating";
    public static final String CATEGORY_FAVOURITE = "favourites";
    public static final String CATEGORY_BROCHURE_VIEW = "brochure_view";
    /**
     * The store category sends "activity_store_details", not the "store_details" used by
     * SCREEN_STORE_DETAILS, so the two constants are not interchangeable.
     */
    public static final String CATEGORY_STORE = "activity_store_details";
    public static final String CATEGORY_INSTALL_CAMPAIGN = "install_campaign";
    public static final String CATEGORY_ERROR = "error";


    // Actions
    public static final String ACTION_NEW_LOCATION = "NEW_LOC";
    public static final String ACTION_AUTO_LOCATION = "AUTOMATIC_LOC";
    public static final String ACTION_MESSAGE = "MESSAGE";
    public static final String ACTION_LOCATION = "LOCATION";
    /**
     * The search action sends "GLASS", while ACTION_SEARCH_DONE sends "SEARCH"; choose by
     * constant, not by the string you expect to see.
     */
    public static final String ACTION_SEARCH = "GLASS";
    public static final String ACTION_OVERLAY = "OVERLAY";
    public static final String ACTION_DOUBLE_PAGE = "DOUBLE_PAGE";
    public static final String ACTION_FILTER = "FILTER";
    public static final String ACTION_CHANGE_COUNTRY = "CHANGE_COUNTRY";
    public static final String ACTION_NEXT_PAGE_SWIPE = "NEXT_PAGE_SWIPE";
    public static final String ACTION_PREVIOUS_PAGE_SWIPE = "PREVIOUS_PAGE_SWIPE";
    public static final String ACTION_SCROLL = "SCROLL";
    public static final String ACTION_ZOOM = "ZOOM";
    public static final String ACTION_SNAPSHOT = "SNAPSHOT";

    // Store action
    public static final String ACTION_SHARE = "SHARE";
    public static final String ACTION_FAVOURITE = "FAVOURITE";
    public static final String ACTION_FAVOURITE_REMOVE = "FAVOURITE_REMOVE";
    public static final String ACTION_MY_LIST = "MY_LIST";
    public static final String ACTION_ADD_LIST = "ADD_LIST";
    public static final String ACTION_ROUTE = "STEPS";
    public static final String ACTION_PHONE = "PHONE";
    /**
     * Upper-case "MAP" as an action, distinct from the lower-case CATEGORY_MAP value "map".
     */
    public static final String ACTION_MAP = "MAP";
    public static final String ACTION_BROCHURE_CLICK = "BV";
    public static final String ACTION_STORE_LIST = "STORE_LIST";
    public static final String ACTION_STORE_INFORMATION = "STORE_INFORMATION";
    public static final String ACTION_STORE_EDIT = "STORE_EDIT";

    // Rating action
    public static final String ACTION_LIKE = "LIKE";
    public static final String ACTION_DONT_LIKE = "DONT_LIKE";

    // Tutorial action
    public static final String ACTION_START = "START_TUTORIAL";
    public static final String ACTION_FINISH_SWIPE = "FINISH_TUTORIAL_SWIPE";
    public static final String ACTION_FINISH_BUTTON = "FINISH_TUTORIAL_BUTTON";

    // Offers action
    public static final String ACTION_FAVOURITE_ADDED = "favourite_added";
    /**
     * These send "MENU_OFFERS" and "MENU_RATING" as actions, separate from CATEGORY_OFFERS and
     * CATEGORY_RATING, which fill the category field.
     */
    public static final String ACTION_MENU_OFFERS = "MENU_OFFERS";
    public static final String ACTION_MENU_RATING = "MENU_RATING";

    // Other actions
    public static final String ACTION_MORE_OPTIONS = "MORE_OPTIONS";
    public static final String ACTION_SETTINGS = "SETTINGS";
    public static final String ACTION_BACK_ANDROID = "BACK_ANDROID";
    public static final String ACTION_BACK = "BACK";
    public static final String ACTION_SEARCH_DONE = "SEARCH";
    public static final String ACTION_FAVOURITES = "MENU_FAVOURITES";
    public static final String ACTION_GEOFENCE_CALL_FAILURE = "GEOFENCE_CALL_FAILURE";
    public static final String ACTION_OFFERS = "OFFERS";
    public static final String ACTION_ERROR_FIXED = "ERROR_FIXED";
    public static final String ACTION_TRY_CATCH = "TRY_CATCH";
    public static final String ACTION_MALLS = "MALLS";
    public static final String ACTION_SEARCH_REFUSE = "REFUSE";

    // Screen
    private String mScreen = "";

    // Category
    private String mCategory = "";

    // Action
    private String mAction = "";

    // Label
    private String mLabel = "";

    /**
     * Constructor
     */
    public GoogleAnalyticsEvent() {

    }

    /**
     * Constructor
     */
    public GoogleAnalyticsEvent(String category, String action, String label) {
        // Values are stored as passed; a null argument replaces the empty-string default with
        // null.
        mCategory = category;
        mAction = action;
        mLabel = label;
    }

    /**
     * Constructor
     */
    public GoogleAnalyticsEvent(String category, String action) {
        // The label keeps its "" default, so getLabel returns an empty string, not null, for
        // events built here.
        mCategory = category;
        mAction = action;
    }

    /**
     * Constructor
     */
    public GoogleAnalyticsEvent(String category) {
        // Action and label both stay "". For example, new GoogleAnalyticsEvent(CATEGORY_ERROR)
        // reads back category "error", action "" and label "".
        mCategory = category;
    }

    /**
     * Does nothing
     */
    public void track() {
    }

    public String getAction() {
        return this.mAction;
    }

    public String getCategory() {
        return this.mCategory;
    }

    public String getLabel() {
        return this.mLabel;
    }

    /**
     * Stays "" until setScreen is called, since no constructor takes a screen.
     */
    public String getScreen() {
        return this.mScreen;
    }

    /**
     * Action, label and screen can change after construction, but category cannot, because it has
     * no setter.
     */
    public void setAction(String action) {
        this.mAction = action;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public void setScreen(String screen) {
        this.mScreen = screen;
    }

}
