/*
 * Requests a single high-accuracy location fix for geofencing through the Play Services fused
 * location API. onHandleIntent only checks that Play Services are available and hands connecting
 * to ConnectLocationClientTask on an AsyncTask executor; the googleApiClient field can be reached
 * from outside through the static getApiClient and setApiClient accessors. When the client
 * connects, onConnected registers this service as the listener, but only if fine location
 * permission is granted and the geofencing setting is on. The first non-null fix removes the
 * updates and is passed to LocationChangedTask, so googleApiClient must hold the connected client
 * before both callbacks run.
 */
package es.galrobex.android.service;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import de.zenrorix.android.utils.Settings;

import unnamed.ConnectLocationClientTask;
import unnamed.LocationChangedTask;

public class GeofenceIntentService extends IntentService
    implements GoogleApiClient.OnConnectionFailedListener,
    GoogleApiClient.ConnectionCallbacks, LocationListener {
  private GoogleApiClient googleApiClient;

  /**
   * Returns null until setApiClient has stored a client.
   */
  public static GoogleApiClient getApiClient(GeofenceIntentService service) {
    return service.googleApiClient;
  }

  /**
   * Returns its argument so a caller can store and use the client in one expression.
   */
  public static GoogleApiClient setApiClient(GeofenceIntentService service,
      GoogleApiClient apiClient) {
    service.googleApiClient = apiClient;
    return apiClient;
  }

  public GeofenceIntentService() {
    super(GeofenceIntentService.class.getSimpleName());
  }

  public static void startGeofenceService(Context context) {
    Intent intent = new Intent(context, GeofenceIntentService.class);
    context.startService(intent);
  }

  @Override protected void onHandleIntent(Intent intent) {

    if (intent != null) {
      // check if google play services is available
      boolean playServicesAvailable =
          GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)
              == ConnectionResult.SUCCESS;

      if (playServicesAvailable) {
        // Runs off the worker thread, so onHandleIntent returns at once; without Play Services no
        // client is connected and no fix is requested.
        AsyncTask.execute(new ConnectLocationClientTask(this));
      }
    }
  }

  @Override public final void onConnected(Bundle bundle) {
    int permissionState =
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
    if (permissionState == PackageManager.PERMISSION_GRANTED) {
      final boolean geofencingEnabled = Settings.getInstance(this).isGeofencingActivated(getApplicationContext());

      if (geofencingEnabled) {
        LocationRequest request = new LocationRequest();

        // Interval and fastest interval both end at ten minutes.
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // interval of ten minutes
        request.setInterval(10 * 60 * 1000L);

        // fastest interval of ten minutes
        request.setFastestInterval(10 * 60 * 1000L);
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, this);
      }
    }
  }

  @Override public final void onConnectionSuspended(int cause) {

  }

  @Override public final void onConnectionFailed(ConnectionResult connectionResult) {

  }

  @Override public final void onLocationChanged(Location location) {

    if (location != null) {
      // Removing updates before handing off makes the request one-shot: only the first non-null
      // fix reaches LocationChangedTask.
      LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
      AsyncTask.execute(new LocationChangedTask(this, location));
    }
  }
}
