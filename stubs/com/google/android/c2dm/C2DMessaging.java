// Stand-in for the C2DM client library's com.google.android.c2dm.C2DMessaging (sample code, never
// published as an artifact). Google's C2DM service is gone: registering makes a random registration
// id on the device, stores it, and tells the app in the broadcast that the service's answer would be.
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class C2DMessaging {
    static final String PREFERENCES = "com.google.android.c2dm";
    static final String KEY_REGISTRATION_ID = "dm_registration";

    /** The stored registration id; "" when not registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    /** Registers for this sender: stores a new registration id and reports it to the receiver. */
    public static void registerInBackground(Context context, String senderId) {
        String registrationId = UUID.randomUUID().toString();
        setRegistrationId(context, registrationId);
        notifyReceiver(context, new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT)
                .putExtra(C2DMBaseReceiver.EXTRA_REGISTRATION_ID, registrationId));
    }

    /** Drops the stored registration id and reports it to the receiver. */
    public static void unregisterInBackground(Context context) {
        setRegistrationId(context, "");
        notifyReceiver(context, new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT)
                .putExtra(C2DMBaseReceiver.EXTRA_UNREGISTERED, context.getPackageName()));
    }

    static void setRegistrationId(Context context, String registrationId) {
        prefs(context).edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
    }

    /**
     * Sends the answer as C2DM's broadcast to this app (its package as the category), which the
     * manifest's C2DMBroadcastReceiver hands to the app's C2DM receiver service.
     */
    private static void notifyReceiver(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()).addCategory(context.getPackageName()));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
