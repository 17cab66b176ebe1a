package es.galrobex.android.service;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;

import unnamed.ConnectLocationClientTask;
import unnamed.ConnectionFailureListener;
import unnamed.ConnectionStateCallbacks;
import unnamed.ContextPermissions;
import unnamed.LocationApiClient;
import unnamed.LocationApis;
import unnamed.LocationChangedTask;
import unnamed.LocationUpdateListener;
import unnamed.LocationUtils;
import unnamed.PlayServicesChecker;

/**
 * Connects a location client when Play Services is available. Once connected, with fine-location
 * permission and geofencing enabled, it requests location updates, handles the first non-null fix,
 * then stops the updates.
 */
public class GeofenceIntentService extends IntentService
    implements ConnectionFailureListener,
    ConnectionStateCallbacks, LocationUpdateListener {
  private LocationApiClient googleApiClient;

  /**
   * Static accessors give other classes access to the client field; setApiClient returns the value
   * it stored.
   */
  public static LocationApiClient getApiClient(GeofenceIntentService service) {
    return service.googleApiClient;
  }

  public static LocationApiClient setApiClient(GeofenceIntentService service,
      LocationApiClient apiClient) {
    service.googleApiClient = apiClient;
    return apiClient;
  }

  public GeofenceIntentService() {
    super(GeofenceIntentService.class.getSimpleName());
  }

  public static void startGeofenceService(Context context) {
    Intent intent1 = new Intent(context, GeofenceIntentService.class);
    context.startService(intent1);
  }

  @Override protected void onHandleIntent(Intent intent) {

    if (intent != null) {
      // check if google play services is available
      boolean playServicesAvailable =
          PlayServicesChecker.getInstance().isPlayServicesAvailable(this)
              == ConnectionResult.SUCCESS;

      if (playServicesAvailable) {
        // The connection runs on the AsyncTask pool, so onHandleIntent returns before onConnected
        // is called.
        AsyncTask.execute(new ConnectLocationClientTask(this));
      }
    }
  }

  @Override public final void onConnected(Bundle bundle) {
    int permissionState =
        ContextPermissions.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
    if (permissionState == PackageManager.PERMISSION_GRANTED) {
      final boolean geofencingEnabled = LocationUtils.isGeofencingEnabled(getApplicationContext());

      if (geofencingEnabled) {
        LocationRequest request = new LocationRequest();

        // The fields are set directly. b becomes 600000 ms, and while d is false c becomes b / 6 =
        // 100000 ms. The lines below then set d and overwrite c with 600000, so both values end at
        // ten minutes.
        request.a = LocationRequest.PRIORITY_HIGH_ACCURACY;

        // interval of ten minutes
        LocationRequest.a();
        request.b = 10 * 60 * 1000L;
        if (!request.d) {
          request.c = (long) (request.b / 6.0);
        }

        // fastest interval of ten minutes
        LocationRequest.a();
        request.d = true;
        request.c = 10 * 60 * 1000L;
        LocationApis.fusedLocationApi.requestLocationUpdates(googleApiClient, request, this);
      }
    }
  }

  /**
   * Suspension and failure are ignored, so no location request is made and nothing retries.
   */
  @Override public final void onConnectionSuspended(int cause) {

  }

  @Override public final void onConnectionFailed(ConnectionResult connectionResult) {

  }

  @Override public final void onLocationChanged(Location location) {

    if (location != null) {
      // Updates are removed on the first non-null fix, so each connection handles a single
      // location.
      LocationApis.fusedLocationApi.removeLocationUpdates(googleApiClient, this);
      AsyncTask.execute(new LocationChangedTask(this, location));
    }
  }
}
