/*
 * Passes analytics calls on to two SDKs: Flurry takes named events, errors and sessions, and
 * Adjust takes token-based events and lifecycle hooks. The event names and parameter keys are
 * public constants for callers, and the methods keep no state of their own. onStartSession sets
 * Flurry's logging options before it starts the session with an API key chosen by whether the
 * screen counts as a tablet, and onEndSession closes that session.
 */
package de.zenrorix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.adjust.sdk.Adjust;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public abstract class AnalyticsManager {

    public static final String EVENT_PRODUCT_SEARCH = "ProductSearch";
    public static final String EVENT_RETAILER_SEARCH = "RetailerSearch";
    public static final String EVENT_BROCHURE_VIEW = "BrochureView";
    public static final String EVENT_BROCHURE_VIEW_EXIT = "BrochureViewExit";
    public static final String EVENT_MEMO_ADD = "MemoAdd";
    public static final String EVENT_MEMO_INDEX = "MemoIndex";
    public static final String EVENT_STORES_INDEX = "StoresIndex";
    public static final String EVENT_STORE_DETAILS = "StoreDetails";
    public static final String EVENT_STORE_DETAILS_LIST = "StoreDetailsListAction";
    public static final String EVENT_STORE_DETAILS_ROUTE = "StoreDetailsRouteAction";
    public static final String EVENT_STORE_DETAILS_PHONE = "StoreDetailsPhoneAction";
    public static final String EVENT_STORE_DETAILS_WRONG_DATA = "StoreDetailsWrongDataAction";
    public static final String EVENT_PUSH_NOTIFICATION_RECEIVED = "PushNotificationReceive";
    public static final String EVENT_PUSH_NOTIFICATION_DISCARD = "PushNotificationDiscard";
    public static final String EVENT_PUSH_NOTIFICATION_OPENED = "PushNotificationOpen";
    public static final String EVEN_RATING_POPUP_SELECTION = "AppRatingPopupSelection";
    public static final String EVENT_MALLS_INDEX = "MallsIndex";
    public static final String EVENT_MALL_DIRECTION_CLICK = "DirectionsToMallClick";
    public static final String EVENT_MALLS_EXIT = "MallsExit";
    public static final String EVENT_TICKER_INDEX = "TickerIndex";
    public static final String EVENT_SESSION_START = "SessionStart";

    public static final String EVENT_RECOMMEND_OPTION_UNSUBSCRIBE = "RecommendOptionUnsubscribe";
    public static final String EVENT_ADVERTISING_OPTION_UNSUBSCRIBE = "AdvertisingOptionUnsubscribe";
    public static final String EVENT_ALERT_OPTION_UNSUBSCRIBE = "AlertOptionUnsubscribe";
    public static final String EVENT_GEOFENCING_OPTION_UNSUBSCRIBE = "GeofencingOptionUnsubscribe";

    public static final String ADEVENT_TOKEN_STORE = "p7jkki";
    public static final String ADEVENT_TOKEN_SHARE = "a64yz4";
    public static final String ADEVENT_TOKEN_INFO = "94j8bq";
    public static final String ADEVENT_TOKEN_ALERT = "nfaydd";
    public static final String ADEVENT_TOKEN_MEMO = "yfdiy4";
    public static final String ADEVENT_TOKEN_BROCHURE_VIEW = "6fcp8w";
    public static final String ADEVENT_TOKEN_MORE_OFFERS = "s0r58c";
    public static final String ADEVENT_TOKEN_CAROUSEL = "5up9uh";

    public static final String KEY_LAST_PAGE_DISPLAY = "LastPageDisplay";
    public static final String KEY_LPD_BROCHURE_POSITION = "BrochurePosition";
    public static final String KEY_LPD_BROCHURE_COUNT = "BrochureCount";

    private final static String TAG = "AnalyticsManager";


    public static void logEvent(String eventName) {
        FlurryAgent.onEvent(eventName);
    }

    /**
     * Delegates with timed set to false, so the event is logged at once and is not held open for
     * endTimedEvent.
     */
    public static void logEvent(String eventName, Map<String, String> variables) {
        logEvent(eventName, variables, false);
    }

    /**
     * With timed true, Flurry keeps the event open until endTimedEvent is called with the same
     * event name.
     */
    public static void logEvent(String eventName, Map<String, String> variables, boolean timed) {
        FlurryAgent.logEvent(eventName, variables, timed);
    }

    /**
     * Wraps the single name and value in a new one-entry map, so callers need not build one; for
     * example ("BrochureView", "id", "42") sends the map {id=42}.
     */
    public static void logEvent(String event, String paramName, String paramValue) {
        Map<String,String> trackingValues = new HashMap<String, String>();
        trackingValues.put(paramName, paramValue);
        FlurryAgent.onEvent(event, trackingValues);
    }

    public static void logError(String errorId, String message, String exceptionName) {
        FlurryAgent.onError(errorId, message, exceptionName);
    }

    /**
     * A handled error is sent as an ordinary event always named "HandledException", with eventName
     * used as the map key, so all such reports fall under that one event.
     */
    public static void logError(String eventName, String paramValue) {
        Map<String,String> optionalValues = new HashMap<String, String>();
        optionalValues.put(eventName, paramValue);
        FlurryAgent.onEvent("HandledException", optionalValues);
    }

    public static void endTimedEvent(String event) {
        FlurryAgent.endTimedEvent(event);
    }

    /**
     * The setters run before onStartSession so that HTTPS, logging, uncaught-exception capture and
     * the log level are already in effect when the session starts.
     */
    public static void onStartSession(Context ctx) {
        FlurryAgent.setUseHttps(true);
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setCaptureUncaughtExceptions(true);
        FlurryAgent.setLogLevel(2);

        boolean deviceIsTablet = isDeviceTablet(ctx);
        // Settings is asked for the key that matches the tablet flag, so tablets and phones can
        // use different keys.
        String fluryApiKey = Settings.getInstance(ctx).getFluryApiKey(deviceIsTablet);
        FlurryAgent.onStartSession(ctx, fluryApiKey);
    }

    /**
     * The same test as in AdManager: the size bits of screenLayout at SCREENLAYOUT_SIZE_LARGE or
     * above count as a tablet, so large and xlarge screens qualify.
     */
    private static boolean isDeviceTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void onEndSession(Context ctx) {
        FlurryAgent.onEndSession(ctx);
    }

    /**
     * Adjust expects this call from the activity's onResume and onPauseAdeven from its onPause, so
     * the two are used as a pair.
     */
    public static void onResumeAdeven(Activity activity) {
        Adjust.onResume(activity);
    }

    public static void onPauseAdeven()  {
        Adjust.onPause();
    }

    /**
     * eventToken is an Adjust event token, such as the ADEVENT_TOKEN_ constants above.
     */
    public static void trackAdevenEvent(String eventToken) {
        Adjust.trackEvent(eventToken);
    }

    public static void trackAdevenEvent(String eventToken, Map<String, String> parameters) {
        Adjust.trackEvent(eventToken, parameters);
    }

}
