// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services base).
// The Play services of this build are the stand-ins in stubs/, always present, so every check
// reports ConnectionResult.SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
