/*
 * Reads the mall name and first-push flag from the delete intent of GeofenceEventReceiver's mall
 * notifications. It stores them in fields and in a map keyed "Mall" and "IsFirst".
 */
package es.galrobex.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link BroadcastReceiver} used to receive user actions on Geofence Push Notifications
 */
public class GeofenceNotificationDismissedReceiver extends BroadcastReceiver
{
    private String mallName = null;
    private boolean isFirstPush = false;

    public GeofenceNotificationDismissedReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Retrieve extra data included in the Intent
        Bundle bundle = intent.getExtras();

        // Built fresh per broadcast and left empty when the intent has no extras; mall "X" with
        // true gives {Mall=X, IsFirst=YES}.
        Map<String, String> trackingParams = new HashMap<>();

        if (bundle != null)
        {
            if (bundle.containsKey("extraMallName"))
            {
                mallName = bundle.getString("extraMallName");
                trackingParams.put("Mall", mallName);
            }

            if (bundle.containsKey("extraIsFirstGeofencePush"))
            {
                // getBoolean yields false for a non-boolean value, which maps to "NO".
                isFirstPush = bundle.getBoolean("extraIsFirstGeofencePush");
                trackingParams.put("IsFirst", isFirstPush ? "YES" : "NO");
            }
        }
    }
}
