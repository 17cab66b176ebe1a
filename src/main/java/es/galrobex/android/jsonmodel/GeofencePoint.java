package es.galrobex.android.jsonmodel;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.annotations.SerializedName;

/**
 * Serializable geofence, built from a JSON object or left empty by the no-arg constructor.
 */
public class GeofencePoint implements Serializable {

    static final String TAG = GeofencePoint.class.getSimpleName();

    public static final String GEOFENCE_ID = "id";
    public static final String GEOFENCE_TYPE = "type";
    public static final String GEOFENCE_DWELLING = "triggerTimeout";
    public static final String GEOFENCE_PROXIMITY_RADIUS = "proximityRadious";
    public static final String GEOFENCE_STORE_RADIUS = "storeRadious";
    public static final String GEOFENCE_NAME = "name";
    public static final String GEOFENCE_LAT = "lat";
    public static final String GEOFENCE_LNG = "lng";
    public static final String GEOFENCE_DISTANCE = "distance";

    public static final String GEOFENCE_TYPE_MALL = "MALL";
    public static final String GEOFENCE_TYPE_STORE = "STORE";

    /**
     * Values for mRadiusType. getInternalId appends this value, so one point gets a distinct id
     * per radius type.
     */
    public static final int RADIUS_PROXIMITY = 0;
    public static final int RADIUS_STORE = 1;

    @SerializedName("geofenceId")
    private String mGeofenceId;
    @SerializedName("geofenceName")
    private String mGeofenceName;
    @SerializedName("type")
    private String mType;
    @SerializedName("radiusType")
    private int mRadiusType;
    @SerializedName("proximityRadius")
    private double mProximityRadius;
    @SerializedName("storeRadius")
    private double mStoreRadius;
    @SerializedName("dwellTime")
    private long mDwellingTime;
    @SerializedName("lat")
    private double mPointLat;
    @SerializedName("lng")
    private double mPointLng;
    @SerializedName("distance")
    private double mDistance;
    /**
     * Leaves id and type null, so getInternalId and isMallGeofence throw NullPointerException on
     * such an instance.
     */
    public GeofencePoint() {}

    /**
     * Delegates to the JSONObject constructor, so both entry points keep the same required fields
     * and exceptions.
     */
    public GeofencePoint(String jsonObject) throws HttpException{
        this(parse(jsonObject));
    }

    private static JSONObject parse(String jsonObject) throws HttpException {
        try {
            return new JSONObject(jsonObject);
        } catch (JSONException e) {
            throw new HttpException("JSONException", e);
        }
    }

    /**
     * id, type, triggerTimeout, name, lat and lng are required: getString, getLong and getDouble
     * throw if a key is missing. Both radii and distance are optional, and optDouble gives NaN
     * when they are absent. mRadiusType is not read here and stays 0, which is RADIUS_PROXIMITY,
     * until setRadiusType is called.
     */
    public GeofencePoint(JSONObject jsonGeofence) throws HttpException{
        try{
            mGeofenceId = jsonGeofence.getString(GEOFENCE_ID);
            mType = jsonGeofence.getString(GEOFENCE_TYPE);
            mDwellingTime = jsonGeofence.getLong(GEOFENCE_DWELLING);
            mProximityRadius = jsonGeofence.optDouble(GEOFENCE_PROXIMITY_RADIUS);
            mStoreRadius = jsonGeofence.optDouble(GEOFENCE_STORE_RADIUS);
            mDistance = jsonGeofence.optDouble(GEOFENCE_DISTANCE);
            mGeofenceName = jsonGeofence.getString(GEOFENCE_NAME);
            mPointLat = jsonGeofence.getDouble(GEOFENCE_LAT);
            mPointLng = jsonGeofence.getDouble(GEOFENCE_LNG);
        }catch(JSONException e){
            throw new HttpException("JSONException", e);
        }
    }

    /**
     * @return the universal Id for this geofence that concatenate the Id and the radius type.
     */
    public String getInternalId(){
        // For example, id "123" with RADIUS_STORE gives "123&1".
        return mGeofenceId.concat("&").concat(Integer.toString(mRadiusType));
    }

    public String getId(){
        return mGeofenceId;
    }

    public String getType(){
        return mType;
    }

    public long getDwellingTime(){
        return mDwellingTime;
    }

    public double getProximityRadius(){
        // NaN when the JSON had no proximity radius.
        return mProximityRadius;
    }

    public double getStoreRadius(){
        // NaN when the JSON had no store radius.
        return  mStoreRadius;
    }

    public LatLng getLatLng(){
        return new LatLng(mPointLat, mPointLng);
    }
    public String getName(){
        return mGeofenceName;
    }
    public double getDistance() {
        // NaN when the JSON had no distance.
        return mDistance;
    }
    public boolean isMallGeofence(){
        // Case-sensitive match, so "mall" does not count. A null type throws NullPointerException.
        return mType.equals(GEOFENCE_TYPE_MALL);
    }

    public int getRadiusType() {
        return mRadiusType;
    }

    public void setRadiusType(int radiusType) {
        mRadiusType = radiusType;
    }

    public void setName(String name) {
        this.mGeofenceName = name;
    }

    public interface GeofenceData {

        /**
         * Get the total of geofences stored in this class.
         *
         * @return total of geofences.
         */
        int getCount();

        /**
         * Get the name of the geofence in an array position.
         *
         * @param position is the position in the array.
         * @return The name of the geofence in an array position.
         */
        String getGeofenceName(int position);

        /**
         * Get the LatLng of the geofence in an array position.
         *
         * @param position is the position in the array.
         * @return The LatLng of the geofence in an array position.
         */
        LatLng getGeofenceLatLng(int position);

        /**
         * Get the dwelling time of the geofence in an array position (How much time the user have to stay inside of the geofence to activate it).
         *
         * @param position is the position in the array.
         * @return The dwelling time of the geofence in an array position.
         */
        long getDwellingTime(int position);

        /**
         * Get the type of the geofence in an array position (MALL, STORE).
         *
         * @param position is the position in the array.
         * @return The type of the geofence in an array position (MALL, STORE).
         */
        String getGeofenceType(int position);

        /**
         * Get the id of the geofence in an array position.
         *
         * @param position is the position in the array.
         * @return The id of the geofence in an array position.
         */
        String getGeofenceId(int position);

        /**
         * Get the radius type of the geofence in an array position (Proximity Radius or Store Radius).
         *
         * @param position is the position in the array.
         * @return The radius type of the geofence in an array position.
         */
        int getRadiusType(int position);

        /**
         * Get the proximity radius of the geofence in an array position.
         *
         * @param position is the position in the array.
         * @return The proximity radius of the geofence in an array position.
         */
        double getProximityRadius(int position);

        /**
         * Get the store radius of the geofence in an array position.
         *
         * @param position is the position in the array.
         * @return The store radius of the geofence in an array position.
         */
        double getStoreRadius(int position);

        /**
         * Get the distance of the geofence in an array position.
         *
         * @param position is the position in the array.
         * @return The distance of the geofence in an array position.
         */
        double getDistance(int position);

        void setRadiusType(int encodedkey, int radiusType);
    }
}
