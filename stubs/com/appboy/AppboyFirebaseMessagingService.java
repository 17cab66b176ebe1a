// Stand-in for the Braze (Appboy) SDK's com.appboy.AppboyFirebaseMessagingService (only the static
// helper the app calls). No Braze server exists, so no push is ever a Braze push.
package com.appboy;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public class AppboyFirebaseMessagingService {

    /** Always false: the message is left to the app's own handling. */
    public static boolean handleBrazeRemoteMessage(Context context, RemoteMessage remoteMessage) {
        return false;
    }
}
