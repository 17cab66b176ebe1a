package de.zenrorix.android.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.amazon.geo.maps.GeoPoint;
import com.amazon.geo.maps.MapView;
import com.google.android.gms.maps.model.VisibleRegion;

import de.zenrorix.android.models.UserLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Where the user is: the location the user picked from the saved list, else the device's last
 * known location, else the country's base location from the configuration. The saved list and the
 * picked index live in the preferences "user_locations" (index -1: the device location).
 */
public class LocationHelper {

    private static final String PREFS_NAME = "user_locations";
    private static final String PREFS_KEY_LIST = "locations";
    private static final String PREFS_KEY_SELECTED = "selected";
    private static final String LIST_SEPARATOR = "\n";
    /** Stores are looked for within this many kilometres of the user. */
    private static final double DEFAULT_MAX_DISTANCE = 25.0;

    private static UserLocation sUserLocation;
    private static UserLocation sBaseLocation;
    private static boolean sIsCustomUserLocation = false;
    private static boolean sLocationDialogShown = false;

    /** "lat=..&lng=.." of the user location, or of the base location while there is none. */
    public static String getLocationParams() {
        UserLocation location = sUserLocation != null ? sUserLocation : sBaseLocation;
        return location != null ? location.getUrlParams() : "";
    }

    public static UserLocation getUserLocation() {
        return sUserLocation;
    }

    public static void setUserLocation(UserLocation location) {
        sUserLocation = location;
    }

    public static UserLocation getBaseLocation() {
        return sBaseLocation;
    }

    public static void setBaseLocation(UserLocation location) {
        sBaseLocation = location;
    }

    public static boolean isCustomUserLocation() {
        return sIsCustomUserLocation;
    }

    public static void setIsCustomUserLocation(boolean isCustom) {
        sIsCustomUserLocation = isCustom;
    }

    /**
     * Sets the user location from the picked saved location; without one it keeps a device location
     * found earlier, else it falls back to the base location. reset forgets the pick first (a new
     * install or a new country).
     */
    public static void initUserLocation(Context context, boolean reset) {
        if (reset) {
            setSelectedLocation(context, -1);
            sIsCustomUserLocation = false;
            sUserLocation = null;
        }
        UserLocation selected = getSelectedLocation(context);
        if (selected != null) {
            sUserLocation = selected;
            sIsCustomUserLocation = true;
        } else if (sUserLocation == null || sIsCustomUserLocation) {
            sUserLocation = sBaseLocation;
            sIsCustomUserLocation = false;
        }
    }

    /**
     * The device's last known location, with its address when the geocoder knows it; null without
     * one. May block on the geocoder: call it off the main thread.
     */
    public static UserLocation getLatestDeviceLocationFromGeocoder(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        if (best == null) {
            return null;
        }
        UserLocation userLocation = null;
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    userLocation = new UserLocation(addresses.get(0));
                }
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (userLocation == null) {
            userLocation = new UserLocation(best.getLatitude(), best.getLongitude(), "", "", "");
        }
        userLocation.setAccuracy(best.getAccuracy());
        return userLocation;
    }

    /** The saved locations, in the order the user added them. */
    public static ArrayList<UserLocation> getUserLocationPreference(Context context) {
        ArrayList<UserLocation> list = new ArrayList<>();
        String stored = prefs(context).getString(PREFS_KEY_LIST, "");
        for (String line : stored.split(LIST_SEPARATOR)) {
            if (line.length() > 0) {
                list.add(new UserLocation(line));
            }
        }
        return list;
    }

    public static void setUserLocationPreference(Context context, ArrayList<UserLocation> locations) {
        StringBuilder sb = new StringBuilder();
        for (UserLocation location : locations) {
            sb.append(location.serialize()).append(LIST_SEPARATOR);
        }
        prefs(context).edit().putString(PREFS_KEY_LIST, sb.toString()).commit();
    }

    /** Index into the saved list; -1 picks the device location. */
    public static void setSelectedLocation(Context context, int index) {
        prefs(context).edit().putInt(PREFS_KEY_SELECTED, index).commit();
    }

    /** The picked saved location, or null when the device location is picked. */
    public static UserLocation getSelectedLocation(Context context) {
        int index = prefs(context).getInt(PREFS_KEY_SELECTED, -1);
        ArrayList<UserLocation> list = getUserLocationPreference(context);
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /** "350 m" under a kilometre, else "1.2 km"; empty for an unknown distance. */
    public static String getPrettyDistance(double distanceKm) {
        if (Double.isNaN(distanceKm) || distanceKm < 0) {
            return "";
        }
        if (distanceKm < 1) {
            return String.format(Locale.getDefault(), "%d m", Math.round(distanceKm * 1000));
        }
        return String.format(Locale.getDefault(), "%.1f km", distanceKm);
    }

    public static String getPrettyDistance(double distanceKm, Context context) {
        return getPrettyDistance(distanceKm);
    }

    /** The visible region as "minLat=..&maxLat=..&minLng=..&maxLng=..". */
    public static String getBboxParams(VisibleRegion vr) {
        return bbox(vr.nearLeft.latitude, vr.farLeft.latitude, vr.nearLeft.longitude, vr.nearRight.longitude);
    }

    public static String getBboxParams(MapView mapView) {
        GeoPoint center = mapView.getMapCenter();
        double lat = center.getLatitudeE6() / 1E6;
        double lng = center.getLongitudeE6() / 1E6;
        double latSpan = mapView.getLatitudeSpan() / 2E6;
        double lngSpan = mapView.getLongitudeSpan() / 2E6;
        return bbox(lat - latSpan, lat + latSpan, lng - lngSpan, lng + lngSpan);
    }

    private static String bbox(double minLat, double maxLat, double minLng, double maxLng) {
        return "minLat=" + minLat + "&maxLat=" + maxLat + "&minLng=" + minLng + "&maxLng=" + maxLng;
    }

    public static String getDefaultMaxDistanceParam() {
        return "maxDistance=" + DEFAULT_MAX_DISTANCE;
    }

    /**
     * True once per run when the user has neither picked a location nor has a device location, so
     * the offers are those around the country's base location.
     */
    public static boolean shouldDisplayLocationDialog(Context context) {
        if (sLocationDialogShown || sIsCustomUserLocation
                || (sUserLocation != null && sUserLocation != sBaseLocation)) {
            return false;
        }
        sLocationDialogShown = true;
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
