// Stand-in for com.google.android.gms.location.LocationServices (Google Play services location):
// the entry points to the fused location provider (on Android's LocationManager, see
// FusedLocationEngine) and to geofencing (see GeofencingClient). The GoogleApiClient-era APIs need
// a connected client and throw IllegalStateException otherwise; a missing location permission
// gives a PendingResult with an error status.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.List;

public final class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                            final LocationListener listener) {
            checkConnected(client);
            // The Play services call needs the calling thread to have a prepared Looper and fails
            // without one; here such a thread falls back to the main looper.
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            try {
                FusedLocationEngine.request(client.getContext(), listener, request, looper, new FusedLocationEngine.Receiver() {
                    @Override
                    public void onLocation(Location location) {
                        listener.onLocationChanged(location);
                    }
                });
            } catch (SecurityException e) {
                return PendingResults.immediatePendingResult(new Status(Status.RESULT_INTERNAL_ERROR.getStatusCode(), e.getMessage()));
            }
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            // Unlike requestLocationUpdates, this makes no connected check, while in Play services
            // this call also runs through the client and needs it connected.
            FusedLocationEngine.remove(listener);
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            return FusedLocationEngine.lastLocation(client.getContext());
        }
    };

    public static final GeofencingApi GeofencingApi = new GeofencingApi() {
        @Override
        public PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent pendingIntent) {
            checkConnected(client);
            GeofenceRegistry.add(geofences, pendingIntent);
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    };

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        // The context is ignored, while the Play services method builds its client from it.
        return new GeofencingClient();
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }
}
