/*
 * Geofence definition that can be filled two ways: by Gson through the @SerializedName fields, or
 * by the JSONObject constructor, which reads keys named by the GEOFENCE_* constants. The two key
 * sets differ, for example "geofenceId" versus "id" and "proximityRadius" versus
 * "proximityRadious", so each JSON shape only fills the object through its matching path.
 * getInternalId joins the id with the radius type, so one geofence id yields distinct keys for
 * RADIUS_PROXIMITY and RADIUS_STORE. GeofenceData exposes the same values by index.
 */
package es.galrobex.android.data.jsonmodel;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import es.galrobex.android.domain.exceptions.HttpException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GeofencePoint implements Serializable {
    public static final int RADIUS_PROXIMITY = 0;
    public static final int RADIUS_STORE = 1;
    public static final String GEOFENCE_ID = "id";
    public static final String GEOFENCE_TYPE = "type";
    public static final String GEOFENCE_TYPE_MALL = "MALL";
    public static final String GEOFENCE_DWELLING = "triggerTimeout";
    public static final String GEOFENCE_PROXIMITY_RADIUS = "proximityRadious";
    public static final String GEOFENCE_STORE_RADIUS = "storeRadious";
    public static final String GEOFENCE_DISTANCE = "distance";
    public static final String GEOFENCE_NAME = "name";
    public static final String GEOFENCE_LAT = "lat";
    public static final String GEOFENCE_LNG = "lng";

    @SerializedName("type") private String mType;
    @SerializedName("geofenceName")private String mGeofenceName;
    @SerializedName("radiusType")private int mRadiusType;
    @SerializedName("geofenceId")private String mGeofenceId;
    @SerializedName("dwellTime")private long mDwellingTime;
    @SerializedName("proximityRadius")private double mProximityRadius;
    @SerializedName("storeRadius")private double mStoreRadius;
    @SerializedName("distance")private double mDistance;
    @SerializedName("lat")private double mPointLat;
    @SerializedName("lng")private double mPointLng;


    public String getId() {
        return mGeofenceId;
    }

    public double getDistance() {
        return mDistance;
    }

    public String getName() {
        return mGeofenceName;
    }

    public void setName(String name) {
        this.mGeofenceName = name;
    }

    public int getRadiusType() {
        return mRadiusType;
    }

    public void setRadiusType(int radiusType) {
        this.mRadiusType = radiusType;
    }

    public String getType() {
        return mType;
    }

    public GeofencePoint() {
    }

    /**
     * The comparison with "MALL" is case-sensitive, and mType must be non-null: the JSONObject
     * constructor guarantees this, but a Gson-built object without "type" does not.
     */
    public boolean isMallGeofence() {
        return mType.equals(GEOFENCE_TYPE_MALL);
    }

    public LatLng getLatLng() {
        return new LatLng(mPointLat, mPointLng);
    }

    /**
     * Example: id "g7" with mRadiusType RADIUS_STORE (1) gives "g7&1", and with RADIUS_PROXIMITY
     * (0) gives "g7&0".
     */
    public String getInternalId() {
        return mGeofenceId.concat("&").concat(Integer.toString(mRadiusType));
    }

    public double getProximityRadius() {
        return mProximityRadius;
    }

    public double getStoreRadius() {
        return mStoreRadius;
    }

    public long getDwellingTime() {
        return mDwellingTime;
    }


    /**
     * Required keys (id, type, triggerTimeout, name, lat, lng) are read with get*, which throws
     * JSONException when a key is absent or has the wrong type. The radii and distance use
     * optDouble and become NaN when absent. The radius type is not read here and stays
     * RADIUS_PROXIMITY (0) until setRadiusType is called. A JSONException is rethrown as
     * HttpException with the original exception as its cause.
     */
    public GeofencePoint(JSONObject geofenceObject) throws HttpException {
        try {
            mGeofenceId = geofenceObject.getString(GEOFENCE_ID);
            mType = geofenceObject.getString(GEOFENCE_TYPE);
            mDwellingTime = geofenceObject.getLong(GEOFENCE_DWELLING);
            mProximityRadius = geofenceObject.optDouble(GEOFENCE_PROXIMITY_RADIUS);
            mStoreRadius = geofenceObject.optDouble(GEOFENCE_STORE_RADIUS);
            mDistance = geofenceObject.optDouble(GEOFENCE_DISTANCE);
            mGeofenceName = geofenceObject.getString(GEOFENCE_NAME);
            mPointLat = geofenceObject.getDouble(GEOFENCE_LAT);
            mPointLng = geofenceObject.getDouble(GEOFENCE_LNG);

        } catch (JSONException e){
            throw new HttpException(e, 0, "JSONException");
        }
    }

    /**
     * Each accessor takes a position i and returns the value for the geofence at that position;
     * setRadiusType writes a radius type back for position i.
     */
    public interface GeofenceData {
        int getCount();
        String getGeofenceId(int i);
        void setRadiusType(int i, int radiusType);
        double getProximityRadius(int i);
        double getStoreRadius(int i);
        long getDwellingTime(int i);
        double getDistance(int i);
        LatLng getGeofenceLatLng(int i);

    }
}
