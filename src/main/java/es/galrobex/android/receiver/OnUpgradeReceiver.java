/*
 * Receives a broadcast and checks whether the intent's data string contains this app's package
 * name.
 */
package es.galrobex.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver called when the application is upgraded.
 */
public class OnUpgradeReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, Intent intent)
    {
        String packageName = intent.getDataString();
        if (packageName.contains(context.getPackageName()))
        {
        }
    }
}
