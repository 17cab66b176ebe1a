/*
 * Keeps the user's last known location (city, latitude, longitude) and a location mode in one
 * private SharedPreferences file. The preferences object is opened on first use and cached in a
 * static field. The mode is also cached in static fields: it is loaded lazily by the first
 * is*Located query, and setMode both changes the cache and persists it.
 * isUserLocationInSelectedCountry reverse-geocodes a point and compares its country with the app's
 * selected country.
 */
package es.galrobex.android.presentation.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.appboy.Appboy;

import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil;
import es.galrobex.android.domain.entities.ReverseAddress;
import es.galrobex.android.domain.entities.UserLocation;

import java.util.Locale;

public class UserLocationUtil {

    public final static String PREFERENCE_USER_LOCATION_CITY = "user_location_city";

    private static final String PREFERENCE_USER_LOCATION_LAT = "user_location_lat";
    private static final String PREFERENCE_USER_LOCATION_LNG = "user_location_lng";
    private static final String PREFERENCE_MODE = "user_location_mode";
    private static final String PREFERENCE_ID = "user_location_preferences";

    /**
     * Starts as AUTOLOCATED and is replaced by the stored mode once initMode runs, unless setMode
     * has already set it; mInitiated records whether either has happened.
     */
    private static Mode mLocationMode = Mode.AUTOLOCATED;
    private static boolean mInitiated = false;

    /**
     * Opened with the first Context passed in and reused for every later call.
     */
    private static SharedPreferences mPreferences;

    public static boolean isUserLocationInSelectedCountry(Context context, double lat, double lng) {
        ReverseAddress address = new ReverseAddress(context, lat, lng);
        // The address is requested for the given point, and its country code is compared with the
        // one from CountryUtil.getCountryPath.
        address.requestAddress();
        String country = address.getCountryCode();
        // A point where the geocoder finds no country (the sea, no network) is in no country.
        // Both country codes are lowercased with the default locale before they are compared.
        return country != null && CountryUtil.isEquivalentCountryCode(country.toLowerCase(Locale
                .getDefault()), CountryUtil
                .getCountryPath(context).toLowerCase(Locale.getDefault()));
    }

    private static SharedPreferences getPreferences(Context context) {

        if (mPreferences == null) {
            mPreferences = context.getSharedPreferences(PREFERENCE_ID, Context.MODE_PRIVATE);
        }
        return mPreferences;
    }

    /**
     * Saves the user last known location.
     *
     * @param location The location.
     */
    public static void setUserLocation(Context context, UserLocation location) {
        // A null location is ignored, so the previously saved values stay.
        if (location == null) {
            return;
        }
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(PREFERENCE_USER_LOCATION_CITY, location.getCity());
        // Coordinates are stored as floats, so getUserLocation returns the float widened back to
        // double, which can differ slightly from the double that was saved.
        editor.putFloat(PREFERENCE_USER_LOCATION_LAT, (float) location.getLatitude());
        editor.putFloat(PREFERENCE_USER_LOCATION_LNG, (float) location.getLongitude());
        editor.apply();

        // Sets attributes of the right types
        Appboy.getInstance(context).getCurrentUser().setCustomUserAttribute("galrobex_city", location.getCity());
    }


    public static UserLocation getUserLocation(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // With nothing saved, this yields an empty city at 0,0, which isLocated treats as not
        // located.
        String city = preferences.getString(PREFERENCE_USER_LOCATION_CITY, "");
        double lat = preferences.getFloat(PREFERENCE_USER_LOCATION_LAT, 0f);
        double lng = preferences.getFloat(PREFERENCE_USER_LOCATION_LNG, 0f);
        return new UserLocation(city, lat, lng);
    }

    /**
     *
     * @param context application context
     * @return true is last user location is not 0,0
     */
    public static boolean isLocated(Context context) {
        UserLocation user = getUserLocation(context);

        double latitude = user.getLatitude();
        double longitude = user.getLongitude();

        // Only the exact point 0,0 counts as unlocated; for example lat 0 and lng 2.17 returns
        // true.
        return (latitude != 0) || (longitude != 0);
    }

    private static void saveMode(Context context, Mode mode) {

        SharedPreferences preferences = getPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();

        // The mode is saved as its ordinal, so reordering Mode's constants changes the meaning of
        // values already stored.
        editor.putInt(PREFERENCE_MODE, mode.ordinal());
        editor.apply();

        // Marks the cache as loaded so a later query does not reread the preference.
        mInitiated = true;
    }


    public static boolean isAutoLocated(Context context) {
        if (!mInitiated) {
            initMode(context);
        }

        return (mLocationMode == Mode.AUTOLOCATED);
    }

    public static boolean isForcedLocated(Context context) {
        if (!mInitiated) {
            initMode(context);
        }

        return (mLocationMode == Mode.FORCED);
    }

    public static boolean isManualLocated(Context context) {
        if (!mInitiated) {
            initMode(context);
        }

        return (mLocationMode == Mode.MANUAL);
    }

    private static void initMode(Context context) {
        SharedPreferences preferences = getPreferences(context);

        // Defaults to FORCED when no mode was ever saved; a stored value at or above the number of
        // constants, for example 5, falls back to AUTOLOCATED.
        int mode = Mode.FORCED.ordinal();
        mode = preferences.getInt(PREFERENCE_MODE, mode);
        if (mode < Mode.values().length) {
            mLocationMode = Mode.values()[mode];
        } else {
            mLocationMode = Mode.AUTOLOCATED;
        }

        mInitiated = true;
    }

    public static void setMode(Context context, Mode mode) {
        // The in-memory mode changes first so queries see it at once, before the asynchronous
        // write lands.
        mLocationMode = mode;
        saveMode(context, mode);
    }


    /**
     * Constant order is persisted through ordinal(), see saveMode and initMode.
     */
    public static enum Mode {
        AUTOLOCATED,
        MANUAL,
        FORCED
    }
}
