// Stand-in for the Braze (Appboy) SDK's com.appboy.services.AppboyLocationService. Braze location
// collection is not rebuilt, so initialization does nothing.
package com.appboy.services;

import android.content.Context;

public class AppboyLocationService {

    public static void requestInitialization(Context context) {
    }
}
