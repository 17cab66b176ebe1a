// Stand-in for the Flurry Analytics SDK's com.flurry.android.FlurryAgent (the old 3.x-era API the
// code calls; served Flurry versions lack it). Analytics are not rebuilt: nothing is recorded or sent.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void onEvent(String eventId) {
    }

    public static void onEvent(String eventId, Map<String, String> parameters) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
    }

    public static void endTimedEvent(String eventId) {
    }

    public static void onError(String errorId, String message, String errorClass) {
    }

    public static void setUseHttps(boolean useHttps) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setLogEvents(boolean logEvents) {
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static void setLogLevel(int logLevel) {
    }
}
