// Stand-in for the Adjust 3.x SDK's com.adjust.sdk.Adjust (served Adjust is 4.x/5.x, another API).
// Attribution is not rebuilt: nothing is tracked or sent.
package com.adjust.sdk;

import android.app.Activity;

import java.util.Map;

public final class Adjust {

    private Adjust() {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause() {
    }

    public static void trackEvent(String eventToken) {
    }

    public static void trackEvent(String eventToken, Map<String, String> parameters) {
    }
}
