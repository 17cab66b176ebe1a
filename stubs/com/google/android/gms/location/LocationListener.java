// Stand-in for com.google.android.gms.location.LocationListener (Google Play services location):
// the listener of FusedLocationProviderApi.requestLocationUpdates.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
