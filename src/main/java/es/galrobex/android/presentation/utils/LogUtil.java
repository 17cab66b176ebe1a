package es.galrobex.android.presentation.utils;

import android.util.Log;

/**
 * Debug logging grouped by topic. Each topic logs under its own tag, so one area (for example the
 * deep links or GeoSpot) can be followed with a single logcat filter. A null message is logged as
 * the text "null".
 */
public class LogUtil {

    private static final String TAG_PREFIX = "Galrobex-";

    private LogUtil() {
    }

    private static void log(String topic, String message) {
        Log.d(TAG_PREFIX + topic, String.valueOf(message));
    }

    /** Requests sent to the app's servers and their answers. */
    public static void apiCall(String message) {
        log("ApiCall", message);
    }

    /** Temporary traces written while testing a feature. */
    public static void debugTest(String message) {
        log("DebugTest", message);
    }

    /** Deep-link matching and routing. */
    public static void deepLink(String message) {
        log("DeepLink", message);
    }

    /** Push token registration (alertInit, user update, Firebase token). */
    public static void deviceToken(String message) {
        log("DeviceToken", message);
    }

    /** Tracking events. */
    public static void event(String message) {
        log("Event", message);
    }

    /** Handled exceptions; logged as errors. */
    public static void exception(String message) {
        Log.e(TAG_PREFIX + "Exception", String.valueOf(message));
    }

    /** GeoSpot work, geofences and their tracking calls. */
    public static void geoSpot(String message) {
        log("GeoSpot", message);
    }

    /** User location and reverse-geocoding requests. */
    public static void userLocation(String message) {
        log("UserLocation", message);
    }
}
