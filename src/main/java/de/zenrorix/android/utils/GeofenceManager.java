/*
 * Registers a circular geofence around each loaded mall with Google Play location services, and
 * records when the user was last at each mall. Malls come from a MallsLoader started through the
 * parent activity's loader manager and are kept in a static field, so a later manager reuses them
 * without loading again. Geofences are only registered once the mall list is built and the
 * caller's GoogleApiClient is connected; whichever happens second, createGeofences or onConnected,
 * calls initGeofence. Transitions arrive as a broadcast, while the static helpers use a private
 * preferences file to decide when a mall counts as active again and to schedule a mall screen.
 */
package de.zenrorix.android.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import de.zenrorix.android.helper.LocationHelper;
import de.zenrorix.android.loader.MallsLoader;
import de.zenrorix.android.models.Mall;
import de.zenrorix.android.models.Malls;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;

public class GeofenceManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LoaderManager.LoaderCallbacks<Malls>, LocationListener {

    /**
     * Name of the preferences file that holds each mall's last-visit time in milliseconds, keyed
     * by mall name, and also the scheduled-mall entries.
     */
    public static final String MALLS_PREFERENCES_KEY = "malls_preference_key";
    public static final String SCHEDULED_MALL_KEY = "scheduled_mall_key";
    public static final String SCHEDULED_MALL_TO_STORES_KEY = "scheduled_mall_to_stores_key";

    public final static String ACTION_SHOW_MALL = "pushShowMall";
    public final static String EXTRA_MALL_NAME = "extraMallName";
    public final static String ACTION_SHOW_MALL_STORES = "pushShowMallStores";

    public static final String GEOFENCE_FIRST_QUESTION_ASKED_KEY = "geofence_first_question_asked_key";

    /**
     * Push notification ID of geofencing permission request
     */
    public static final int GEOFENCE_PUSH_FIRST_QUESTION_ID = 5000;

    private static final String TAG = GeofenceManager.class.getSimpleName();

    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private PendingIntent mGeofencePendingIntent;
    private List<Geofence> mGeofenceList;
    /**
     * Static so the loaded malls outlive an instance; the constructor checks it to skip the
     * loader.
     */
    private static Malls mMalls;
    /**
     * Set as soon as geofences are requested and cleared only by a failed add result, which lets a
     * later onConnected try again.
     */
    private boolean mGeofenceInit = false;
    private String mLocationParams;
    private boolean mLoadFinished = false;

    private static final int GEOFENCE_TIME_WINDOW_MINUTES = 5;
    /**
     * 5 * 24 = 120 hours, the time a mall stays inactive after updateMallActive records a visit.
     */
    private static final int GEOFENCE_DEACTIVATE_TIME_HOURS = 5 * 24;
    /**
     * Static activity used as the Context for the loader, the basic config and the pending intent;
     * updateParent swaps it when a new activity takes over.
     */
    private static ActionBarActivity mParent;
    private static final int GEOFENCE_MALLS_LIMIT = 100;
    private static final long LOCATION_UPDATE_MILIS = 2 * 1000;
    private static final int GEOFENCE_MALL_LOADER = 10;

    /**
     * Location params are read before initLoader because onCreateLoader passes them to
     * MallsLoader; the loader's result then reaches onLoadFinished, which builds the geofences.
     */
    public GeofenceManager(ActionBarActivity parent) {
        mParent = parent;
        if (mMalls != null && mMalls.size() != 0) {
            mLoadFinished = true;
            createGeofences();
        } else {
            mLocationParams = LocationHelper.getLocationParams();
            mParent.getSupportLoaderManager().initLoader(GEOFENCE_MALL_LOADER, null, this);
        }
    }

    public static boolean isActivityAlive() {
        return mParent != null;
    }

    public void updateParent(ActionBarActivity parent) {
        mParent = parent;
    }

    public void setGoogleApiClient(GoogleApiClient client) {
        mGoogleApiClient = client;
    }

    /**
     * Rebuilds the fence list from scratch on each call, then registers it if the client is
     * already connected.
     */
    public void createGeofences() {

        mGeofenceList = new ArrayList<Geofence>();

        if (mMalls != null && mMalls.size() != 0 && mLoadFinished) {
            int nsize = mMalls.size();

            for (int i = 0; i < nsize; i++) {

                Mall mall = mMalls.valueAt(i);

                // Fallback of 5 minutes, 300000 ms, kept when the basic config throws a JSON or
                // HTTP error; a configured 10 minutes becomes 600000 ms.
                int milisecsToDelay = 5 * 60 * 1000;
                try {
                    int minutesToDelay = BasicConfig.getInstance(mParent, false).getGeofenceLoiteringDelay();
                    milisecsToDelay = minutesToDelay * 60 * 1000;
                } catch (JSONException e) {
                } catch (HttpException e) {
                }

                // The mall name is the request ID, so transitions are reported by a name that
                // getMallWithName can look up; two malls with the same name share one ID.
                Geofence.Builder fenceBuilder = new Geofence.Builder().setRequestId(mall.getName())
                        .setTransitionTypes(
                                Geofence.GEOFENCE_TRANSITION_DWELL | Geofence.GEOFENCE_TRANSITION_ENTER
                                        | Geofence.GEOFENCE_TRANSITION_EXIT)
                        .setCircularRegion(mall.getLatLng().latitude, mall.getLatLng().longitude, mall.getRadius())
                        .setLoiteringDelay(milisecsToDelay)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE);

                Geofence fence = fenceBuilder.build();

                mGeofenceList.add(fence);

            }
        }

        // mLocationRequest is set only by initGeofence, so this path registers at most once per
        // instance; if the client is not connected yet, onConnected registers later.
        if (mLocationRequest == null && mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            initGeofence();
        }
    }

    /**
     * Stops the location updates started in initGeofence; the geofences themselves are not removed
     * here.
     */
    public void onStop() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (mGeofenceList != null && !mGeofenceList.isEmpty()) {
            initGeofence();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    /**
     * Requests high-accuracy location updates every 2000 ms, then adds all fences in one call tied
     * to a single broadcast PendingIntent.
     */
    private void initGeofence() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && !mGeofenceInit && mGeofenceList != null
                && !mGeofenceList.isEmpty()) {
            /*
             * Request location updates to use with Geofence
             */
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(GeofenceManager.LOCATION_UPDATE_MILIS);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            // Get a PendingIntent that Location Services issues when a
            // geofence transition occurs
            mGeofencePendingIntent = createRequestPendingIntent();
            PendingResult<Status> result = LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, mGeofenceList,
                    mGeofencePendingIntent);
            result.setResultCallback(new ResultCallback<Status>() {

                @Override
                public void onResult(Status status) {
                    // A failed add clears the flag so the next onConnected may register again.
                    if (!status.isSuccess()) {
                        mGeofenceInit = false;
                    }
                }
            });
            // Set right away, before the asynchronous result arrives, so a second call in the
            // meantime does not add the fences twice.
            mGeofenceInit = true;
        }
    }

    /**
     * Returns the intent stored by initGeofence once it exists; otherwise builds one with request
     * code 0 and FLAG_UPDATE_CURRENT, so repeated calls match the intent already registered.
     */
    private PendingIntent createRequestPendingIntent() {

        // If the PendingIntent already exists
        if (mGeofencePendingIntent != null) {

            // Return the existing intent
            return mGeofencePendingIntent;

            // If no PendingIntent exists
        } else {

            // Create a broadcast Intent for geofence transitions
            Intent intent = new Intent("de.zenrorix.android.receiver.ACTION_RECEIVE_GEOFENCE");
            return PendingIntent.getBroadcast(mParent, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    public PendingIntent getRequestPendingIntent() {
        return createRequestPendingIntent();
    }

    /**
     * Check last date when the user was in that mall
     * 
     * @param mallName
     */
    public synchronized static boolean isMallActive(Context c, String mallName) {
        // Returns false whenever geofencing is switched off in Settings; a null mall name counts
        // as active.
        if (c == null || !isGeofencingActive(c)) {
            return false;
        }

        if (mallName == null || c == null) {
            return true;
        } else {
            SharedPreferences preferences = c.getSharedPreferences(MALLS_PREFERENCES_KEY, Context.MODE_PRIVATE);
            if (preferences.contains(mallName)) {

                long latestDate = preferences.getLong(mallName, new Date().getTime());

                // Whole hours since the last visit, truncated: 119.9 hours gives 119, so the mall
                // stays inactive; at 120 hours or more it is active again.
                long difference = (new Date().getTime() - latestDate) / (60 * 60 * 1000);

                return difference < GEOFENCE_DEACTIVATE_TIME_HOURS ? false : true;
            } else {
                // Mall not visited before so it's ok
                return true;
            }
        }
    }

    private static boolean isGeofencingActive(Context c) {
        return Settings.getInstance(c).isGeofencingActivated(c);
    }

    /**
     * Update last date of activity in a mall
     * 
     * @param mallName
     */
    synchronized public static void updateMallActive(Context c, String mallName) {
        SharedPreferences preferences = c.getSharedPreferences(MALLS_PREFERENCES_KEY, Context.MODE_PRIVATE);

        if (preferences.contains(mallName)) {
            // Both static methods lock the class, so isMallActive never reads the gap between this
            // removal and the new timestamp.
            preferences.edit().remove(mallName).commit();
        }

        preferences.edit().putLong(mallName, new Date().getTime()).commit();
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public Loader<Malls> onCreateLoader(int id, Bundle args) {
        if (mParent != null) {
            return new MallsLoader(mParent, mLocationParams, GEOFENCE_MALLS_LIMIT);
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Malls> loader, Malls data) {
        // Kept in the static field for later instances; null data leaves no geofences built.
        mMalls = data;
        mLoadFinished = true;

        if (mMalls != null) {
            createGeofences();
        }
    }

    @Override
    public void onLoaderReset(Loader<Malls> loader) {
    }

    /**
     * Linear search comparing trimmed names; name must not be null because it is trimmed, and null
     * is returned when nothing matches or no malls are loaded.
     */
    public Mall getMallWithName(String name) {
        if (mMalls != null && mMalls.size() != 0) {
            for (int i = 0; i < mMalls.size(); i++) {
                if (mMalls.get(i).getName().trim().equals(name.trim())) return mMalls.get(i);
            }
        }
        return null;
    }

    /**
     * Plain holder pairing a mall's coordinates with an ID string.
     */
    static class MallLocation {
        public String mId;
        public LatLng mLatLng;

        MallLocation(LatLng latlng, String id) {
            mLatLng = latlng;
            mId = id;
        }
    }

    /**
     * Saves the mall name and whether to open its store list in the malls preferences, using two
     * separate commits.
     */
    public static void scheduleOpenMall(Activity a, String mallName, boolean toStores) {
        SharedPreferences mallsPreferences = a.getSharedPreferences(GeofenceManager.MALLS_PREFERENCES_KEY,
                Context.MODE_PRIVATE);
        mallsPreferences.edit().putString(GeofenceManager.SCHEDULED_MALL_KEY, mallName).commit();
        mallsPreferences.edit().putBoolean(GeofenceManager.SCHEDULED_MALL_TO_STORES_KEY, toStores).commit();
    }

}
