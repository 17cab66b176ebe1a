/*
 * Downloads a JSON array of geofence points and keeps them in a SparseArray keyed by arrival
 * order. The GeofenceData methods expose each point's id, position, radii, distance and dwelling
 * time by that key. The constructor fetches at once, so creating the object makes the network
 * request and passes on its HttpException or JSONException. Nothing here removes points, so the
 * keys run from 0 to n-1.
 */
package es.galrobex.android.domain.entities;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;

import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.data.jsonmodel.GeofencePoint;
import es.galrobex.android.domain.exceptions.HttpException;

import org.json.JSONArray;
import org.json.JSONException;

public class GeofencePoints extends SparseArray<GeofencePoint> implements GeofencePoint.GeofenceData {
    private static final String TAG = GeofencePoints.class.getSimpleName();

    public GeofencePoints(Context context, String geofenceUrl)
            throws HttpException, JSONException {
        getRemoteGeopoints(context, geofenceUrl);
    }

    /**
     * Uses the current size as the key, which appends only while keys are contiguous. With keys 0
     * and 2, for example, size is 2 and the point at key 2 would be replaced.
     */
    public void addGeopoint(GeofencePoint g) {
        put(size(), g);
    }

    /**
     * A failure fetching the array is thrown to the caller, and no points are added. A null
     * context skips parsing. JSONException while reading an element propagates, and points added
     * before it remain.
     */
    public void getRemoteGeopoints(Context context, String url)
            throws HttpException, JSONException {
        JSONArray fencesArray = null;

        try {
            fencesArray = WebHelper.getHttpJsonArray(url);
        } catch (Exception e) {
            throw e;
        }

        // A null array from the fetch is treated like a null context, and nothing is added.
        if (context != null && fencesArray != null) {
            final int length = fencesArray.length();
            GeofencePoint fence;
            for (int i = 0; i < length; ++i) {
                fence = new GeofencePoint(fencesArray.getJSONObject(i));
                addGeopoint(fence);
            }
        }
    }


    /*********************************************************************************************************
     *   Implement interface GeofenceData for dealing with geofence points
     *********************************************************************************************************/

    @Override
    public int getCount() {
        return size();
    }

    /**
     * Like the other getters here, reads the point by key without a check, so an index with no
     * point throws NullPointerException.
     */
    @Override
    public String getGeofenceId(int index) {
        final GeofencePoint value = get(index);
        return value.getId();
    }

    @Override
    public LatLng getGeofenceLatLng(int index) {
        final GeofencePoint value = get(index);
        return value.getLatLng();
    }


    @Override
    public double getStoreRadius(int index) {
        final GeofencePoint value = get(index);
        return value.getStoreRadius();
    }

    @Override
    public double getProximityRadius(int index) {
        final GeofencePoint value = get(index);
        return value.getProximityRadius();
    }

    /**
     * Changes the stored point itself, so every later read of that index sees the new radius type.
     */
    @Override
    public void setRadiusType(int index, int radiusType) {
        final GeofencePoint value = get(index);
        value.setRadiusType(radiusType);
    }


    @Override
    public double getDistance(int i) {
        return get(i).getDistance();
    }

    @Override
    public long getDwellingTime(int i) {
        return get(i).getDwellingTime();
    }


}
