// Stand-in for the Facebook SDK's com.facebook.FacebookSdk. Facebook's services are not rebuilt: the
// settings go nowhere.
package com.facebook;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void fullyInitialize() {
    }

    public static void setAutoInitEnabled(boolean enabled) {
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
    }
}
