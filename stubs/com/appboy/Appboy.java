// Stand-in for the Braze (Appboy) SDK's com.appboy.Appboy. Braze's servers are not rebuilt: nothing is
// sent anywhere. The current user and its attributes are kept in memory for the process; the install
// tracking id and the disabled flag are kept in the app's SharedPreferences.
package com.appboy;

import android.content.Context;
import android.content.SharedPreferences;

import com.appboy.models.outgoing.AppboyProperties;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One instance per process. A fresh instance has an anonymous current user whose id is "";
 * changeUser switches to the user with the given id (users met before keep their attributes).
 * While the SDK is disabled, user changes and attribute writes are ignored.
 */
public class Appboy {
    private static final String PREFS_NAME = "com.appboy.stub";
    private static final String KEY_INSTALL_TRACKING_ID = "install_tracking_id";
    private static final String KEY_DISABLED = "sdk_disabled";

    private static Appboy sInstance;

    private final Context mContext;
    private final Map<String, AppboyUser> mUsers = new HashMap<>();
    private AppboyUser mCurrentUser;

    private Appboy(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mCurrentUser = new AppboyUser(this, "");
    }

    public static synchronized Appboy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Appboy(context);
        }
        return sInstance;
    }

    /** Forgets the users, their attributes and the install tracking id. */
    public static synchronized void wipeData(Context context) {
        prefs(context).edit().remove(KEY_INSTALL_TRACKING_ID).apply();
        sInstance = null;
    }

    public static void disableSdk(Context context) {
        prefs(context).edit().putBoolean(KEY_DISABLED, true).apply();
    }

    public static void enableSdk(Context context) {
        prefs(context).edit().remove(KEY_DISABLED).apply();
    }

    public synchronized AppboyUser getCurrentUser() {
        return mCurrentUser;
    }

    public synchronized void changeUser(String userId) {
        if (isDisabled() || userId == null || userId.isEmpty() || userId.equals(mCurrentUser.getUserId())) {
            return;
        }
        AppboyUser user = mUsers.get(userId);
        if (user == null) {
            user = new AppboyUser(this, userId);
            mUsers.put(userId, user);
        }
        mCurrentUser = user;
    }

    /** Custom events go nowhere. */
    public void logCustomEvent(String eventName, AppboyProperties properties) {
    }

    /** A random id made on first use and kept until wipeData. */
    public synchronized String getInstallTrackingId() {
        SharedPreferences prefs = prefs(mContext);
        String id = prefs.getString(KEY_INSTALL_TRACKING_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_INSTALL_TRACKING_ID, id).apply();
        }
        return id;
    }

    boolean isDisabled() {
        return prefs(mContext).getBoolean(KEY_DISABLED, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
