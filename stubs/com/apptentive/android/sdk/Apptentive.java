// Stand-in for the Apptentive SDK's com.apptentive.android.sdk.Apptentive (served 5.7.1 lacks
// onStart/onStop, which the code calls). In-app feedback is not rebuilt: no interaction or message
// center is ever shown, and there are never unread messages.
package com.apptentive.android.sdk;

import android.app.Activity;
import android.content.Context;

import com.apptentive.android.sdk.module.messagecenter.UnreadMessagesListener;

public class Apptentive {
    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    /** True when an interaction was shown for the event; never here. */
    public static boolean engage(Context context, String event) {
        return false;
    }

    /** True when the message center was shown; never here. */
    public static boolean showMessageCenter(Context context) {
        return false;
    }

    /** The listener is never called: the unread count stays 0. */
    public static void setUnreadMessagesListener(UnreadMessagesListener listener) {
    }
}
