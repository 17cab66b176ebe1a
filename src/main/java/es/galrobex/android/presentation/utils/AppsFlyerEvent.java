/*
 * Pairs a Context with an event name so that the event can be sent to AppsFlyer later through
 * track().
 */
package es.galrobex.android.presentation.utils;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

public class AppsFlyerEvent {

    private Context mContext;
    private String mEvent;

    public static final String BROCHURE_VIEW = "brochure_view";

    public AppsFlyerEvent(Context context, String event) {
        mContext = context;
        mEvent = event;
    }

    public void track() {
        // Passes null for the event values, so no extra properties are sent with the event.
        AppsFlyerLib.getInstance().trackEvent(mContext, mEvent, null);
    }
}
