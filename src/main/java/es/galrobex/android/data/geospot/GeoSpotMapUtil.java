/*
 * Keeps geofence data for a map display in two forms. Received spot and step records are persisted
 * as Gson JSON lists under two keys of a private SharedPreferences file. The current area geofence
 * and the store geofence list live only in static fields, so they last as long as the process.
 * Saving reads the whole stored list, appends one record and writes the list back, so each key
 * holds every record received, in arrival order.
 */
package es.galrobex.android.data.geospot;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GeoSpotMapUtil {

    private static final String PREFERENCE_ID = "geospot_map";

    private static final String PREF_SPOTS = "spots";
    private static final String PREF_STEPS = "steps";

    /**
     * Cached from whichever context reaches getPreferences first and reused for all later calls.
     */
    private static SharedPreferences mPreferences;

    private static Location sAreaGeofenceLocation;
    /**
     * Stays 0 until setAreaGeofence or setAreaGeofenceRadius is called; the unit is whatever the
     * caller passes.
     */
    private static double sAreaGeofenceRadius;

    /**
     * Null until setStoreGeofences runs; it holds the caller's list itself.
     */
    private static List<SpotsGeofence> sSpotsGeofences;

    public static Location getAreaGeofenceLocation() {
        return sAreaGeofenceLocation;
    }

    public static double getAreaGeofenceRadius() {
        return sAreaGeofenceRadius;
    }

    private static SharedPreferences getPreferences(Context context) {
        if(mPreferences == null) {
            mPreferences = context.getSharedPreferences(PREFERENCE_ID, Context.MODE_PRIVATE);
        }
        return mPreferences;
    }

    /**
     * Returns null when nothing was saved under the key yet. Otherwise it returns a freshly
     * decoded list, so changing the result doesn't touch storage.
     */
    private static List<SpotsGeofence> getReceivedGeofences(Context context, String key) {
        String geofences = getPreferences(context).getString(key, null);

        if (geofences != null) {
            Type listType = new TypeToken<List<SpotsGeofence>>() {}.getType();
            Gson gson = new Gson();
            return gson.fromJson(geofences, listType);
        } else {
            return null;
        }
    }

    public static List<SpotsGeofence> getReceivedSpotGeofences(Context context) {
        return getReceivedGeofences(context, PREF_SPOTS);
    }

    public static List<SpotsGeofence> getReceivedStepGeofences(Context context) {
        return getReceivedGeofences(context, PREF_STEPS);
    }

    public static List<SpotsGeofence> getStoreGeofences() {
        return sSpotsGeofences;
    }

    /**
     * Each save decodes and re-encodes the full list. apply() updates the in-memory preferences at
     * once and writes to disk in the background.
     */
    private static void saveReceivedGeofence(Context context,SpotsGeofence geofence, String key) {
        List<SpotsGeofence> geofences = getReceivedGeofences(context, key);
        if (geofences == null) {
            geofences = new ArrayList<>();
        }
        geofences.add(geofence);

        SharedPreferences.Editor editor = getPreferences(context).edit();
        Gson gson = new Gson();
        editor.putString(key, gson.toJson(geofences));
        editor.apply();
    }

    public static void saveReceivedSpot(Context context,SpotsGeofence geofence) {
        saveReceivedGeofence(context, geofence, PREF_SPOTS);
    }

    public static void saveReceivedStep(Context context, SpotsGeofence geofence) {
        saveReceivedGeofence(context, geofence, PREF_STEPS);
    }

    /**
     * Sets location and radius together; the two setters below can also change them one at a time.
     */
    public static void setAreaGeofence(Location location, double radius) {
        setAreaGeofenceLocation(location);
        setAreaGeofenceRadius(radius);
    }

    public static void setAreaGeofenceLocation(Location areaGeofenceLocation) {
        GeoSpotMapUtil.sAreaGeofenceLocation = areaGeofenceLocation;
    }

    public static void setAreaGeofenceRadius(double areaGeofenceRadius) {
        GeoSpotMapUtil.sAreaGeofenceRadius = areaGeofenceRadius;
    }

    public static void setStoreGeofences(List<SpotsGeofence> storeGeofences) {
        GeoSpotMapUtil.sSpotsGeofences = storeGeofences;
    }
}
