package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import es.galrobex.android.data.jsonmodel.Mall;
import es.galrobex.android.jsonmodel.GeofencePoint;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The geofence points the older layer watches, kept as JSON by internal id ("<id>&<radiusType>")
 * in the "geopoints_preference_key" preferences, so a geofence's request id gives its point back;
 * and the watched malls by name, so a mall push's name gives its mall back.
 */
public class GeofenceParser {
    private static final String PREFS = "geopoints_preference_key";
    private static final String KEY_POINTS = "geofence_points";
    private static final String KEY_MALLS = "geofence_malls";

    /** The radii and distance a point's JSON leaves out are NaN. */
    private static final Gson GSON = new GsonBuilder().serializeSpecialFloatingPointValues().create();

    private static Context context;

    public GeofenceParser(Context context) {
        GeofenceParser.context = context.getApplicationContext();
    }

    public static void save(Context context, List<GeofencePoint> points, List<Mall> malls) {
        Map<String, GeofencePoint> byId = new LinkedHashMap<>();
        for (GeofencePoint point : points) {
            byId.put(point.getInternalId(), point);
        }
        Map<String, Mall> byName = new LinkedHashMap<>();
        for (Mall mall : malls) {
            byName.put(mall.getName(), mall);
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_POINTS, GSON.toJson(byId)).putString(KEY_MALLS, GSON.toJson(byName)).apply();
    }

    /** The watched mall of this name, or null when there is none. */
    public static Mall findMall(Context context, String name) {
        return find(context, KEY_MALLS, new TypeToken<Map<String, Mall>>() { }, name);
    }

    /** The point watched under this request id, or null when there is none. */
    public static GeofencePoint parseGeofence(String requestId) {
        return find(context, KEY_POINTS, new TypeToken<Map<String, GeofencePoint>>() { }, requestId);
    }

    /** The entry under key of the map kept as JSON under prefsKey, or null when there is none. */
    private static <T> T find(Context context, String prefsKey, TypeToken<Map<String, T>> type, String key) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(prefsKey, null);
        if (json == null) {
            return null;
        }
        Map<String, T> byKey = GSON.fromJson(json, type.getType());
        return byKey.get(key);
    }
}
