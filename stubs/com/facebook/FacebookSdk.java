// Stand-in for the Facebook SDK's com.facebook.FacebookSdk. Facebook's services are not rebuilt: the
// settings are only remembered.
package com.facebook;

public final class FacebookSdk {
    private static volatile boolean sInitialized;
    private static volatile boolean sAutoInitEnabled;
    private static volatile boolean sAutoLogAppEventsEnabled;

    private FacebookSdk() {
    }

    public static void fullyInitialize() {
        sInitialized = true;
    }

    public static void setAutoInitEnabled(boolean enabled) {
        sAutoInitEnabled = enabled;
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        sAutoLogAppEventsEnabled = enabled;
    }
}
