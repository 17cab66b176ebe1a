// Stand-in for the C2DM client library's com.google.android.c2dm.C2DMBroadcastReceiver (sample code,
// never published as an artifact): the manifest's receiver of C2DM's broadcasts.
package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands each C2DM broadcast (RECEIVE or REGISTRATION) to the app's service {@code <package>.C2DMReceiver}. */
public class C2DMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClassName(context, context.getPackageName() + ".C2DMReceiver"));
    }
}
