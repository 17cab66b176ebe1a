// Stand-in for com.google.android.gms.maps.MapsInitializer (Google Maps Android API). The
// stand-in maps need no set-up; returns ConnectionResult.SUCCESS.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return com.google.android.gms.common.ConnectionResult.SUCCESS;
    }
}
