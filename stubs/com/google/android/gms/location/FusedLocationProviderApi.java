// Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Google Play services
// location, the GoogleApiClient-era interface), reached as LocationServices.FusedLocationApi and
// working on Android's LocationManager (see FusedLocationEngine). The client must be connected.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface FusedLocationProviderApi {
    /** Fixes go to listener.onLocationChanged on the calling thread's looper (else the main one). */
    PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener);

    /** The newest fix the device's location providers know, or null. */
    Location getLastLocation(GoogleApiClient client);
}
