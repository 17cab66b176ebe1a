// Stand-in for com.google.android.gms.location.GeofencingApi (Google Play services location, the
// GoogleApiClient-era interface), reached as LocationServices.GeofencingApi. Keeps the geofences
// like GeofencingClient does (transitions come through GeofencingClient.deliverTransition).
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;

public interface GeofencingApi {
    PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent pendingIntent);
}
