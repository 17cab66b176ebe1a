// Stand-in for the Localytics SDK's com.localytics.androidx.Localytics (not served). Localytics
// messaging is not rebuilt: push opens and new intents are not reported.
package com.localytics.androidx;

import android.app.Activity;
import android.content.Intent;

public final class Localytics {

    private Localytics() {
    }

    public static void handlePushNotificationOpened(Intent intent) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }
}
