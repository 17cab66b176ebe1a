/*
 * Builds the malls URL from the fix's coordinates, parses the JSON reply with Gson, and turns each
 * mall into a GeofencePoint plus a matching Geofence. It then stores the points and malls through
 * GeofenceParser and registers the fences with Play services behind a broadcast PendingIntent. Any
 * exception stops the run with only a stack trace, so later steps are skipped.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.data.jsonmodel.Mall;
import es.galrobex.android.jsonmodel.GeofencePoint;
import es.galrobex.android.jsonmodel.MallsResponse;
import es.galrobex.android.presentation.utils.ApiUrlUtil;
import es.galrobex.android.receiver.GeofenceEventReceiver;
import es.galrobex.android.service.GeofenceIntentService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * On a location fix of the geofence service: loads the malls near it from the server and watches
 * each as a MALL geofence (request id = GeofencePoint.getInternalId()) whose transitions go to
 * GeofenceEventReceiver; the points are kept for GeofenceParser.
 */
public class LocationChangedTask implements Runnable {
    /**
     * Five minutes in milliseconds (5 × 60 × 1000 = 300000). It is the point's dwelling value and,
     * cast to int, the loitering delay before a DWELL transition.
     */
    private static final long DWELL_MILLIS = 5 * 60 * 1000L;
    /**
     * Metres, shared by the stored point and the registered region so both describe the same
     * circle.
     */
    private static final float MALL_RADIUS = 200f;

    private final GeofenceIntentService service;
    private final Location location;

    public LocationChangedTask(GeofenceIntentService service, Location location) {
        this.service = service;
        this.location = location;
    }

    @Override
    public void run() {
        try {
            String url = ApiUrlUtil.getMallsUrl(service, new LatLng(location.getLatitude(), location.getLongitude()));
            // If the fetch returns null, toString throws and the catch below ends the run.
            MallsResponse malls = new Gson().fromJson(WebHelper.getHttpJson(url).toString(), MallsResponse.class);
            List<GeofencePoint> points = new ArrayList<>();
            List<Geofence> geofences = new ArrayList<>();
            for (Mall mall : malls.getList()) {
                // The mall is written into a JSONObject so GeofencePoint can be built through its
                // JSON constructor; the point's internal id then names the fence.
                JSONObject json = new JSONObject();
                json.put(GeofencePoint.GEOFENCE_ID, mall.getId());
                json.put(GeofencePoint.GEOFENCE_TYPE, GeofencePoint.GEOFENCE_TYPE_MALL);
                json.put(GeofencePoint.GEOFENCE_DWELLING, DWELL_MILLIS);
                json.put(GeofencePoint.GEOFENCE_PROXIMITY_RADIUS, MALL_RADIUS);
                json.put(GeofencePoint.GEOFENCE_NAME, mall.getName());
                json.put(GeofencePoint.GEOFENCE_LAT, mall.getLat());
                json.put(GeofencePoint.GEOFENCE_LNG, mall.getLng());
                GeofencePoint point = new GeofencePoint(json);
                points.add(point);
                geofences.add(new Geofence.Builder().setRequestId(point.getInternalId())
                        .setCircularRegion(mall.getLat(), mall.getLng(), MALL_RADIUS)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL
                                | Geofence.GEOFENCE_TRANSITION_EXIT)
                        .setLoiteringDelay((int) DWELL_MILLIS)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .build());
            }
            // Saved before registration, even for an empty list, so the stored points match the
            // latest reply.
            GeofenceParser.save(service, points, malls.getList());
            if (!geofences.isEmpty()) {
                // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every
                // run, updated in place.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(service, 0,
                        new Intent(service, GeofenceEventReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
                LocationServices.GeofencingApi.addGeofences(GeofenceIntentService.getApiClient(service), geofences, pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
