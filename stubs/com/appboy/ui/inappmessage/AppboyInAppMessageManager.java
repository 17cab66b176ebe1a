// Stand-in for the Braze (Appboy) SDK's com.appboy.ui.inappmessage.AppboyInAppMessageManager. No
// in-app message ever arrives; the manager only remembers which activity is registered.
package com.appboy.ui.inappmessage;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public class AppboyInAppMessageManager {
    private static AppboyInAppMessageManager sInstance;

    private WeakReference<Activity> mActivity = new WeakReference<>(null);

    public static synchronized AppboyInAppMessageManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppboyInAppMessageManager();
        }
        return sInstance;
    }

    public void ensureSubscribedToInAppMessageEvents(Context context) {
    }

    public synchronized void registerInAppMessageManager(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    /** Clears the registration only when this activity is the registered one. */
    public synchronized void unregisterInAppMessageManager(Activity activity) {
        if (mActivity.get() == activity) {
            mActivity = new WeakReference<>(null);
        }
    }
}
