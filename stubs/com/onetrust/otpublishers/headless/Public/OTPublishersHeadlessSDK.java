// Stand-in for OneTrust's headless consent SDK (com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK),
// a consent-management service whose data and preference centre come from OneTrust's servers. Plain
// stand-in: the preference centre is never drawn (showing it reports it shown and at once hidden,
// with no choice made, to the listeners on the main thread), and no consent is ever collected
// (getConsentStatusForGroupId answers -1).
package com.onetrust.otpublishers.headless.Public;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class OTPublishersHeadlessSDK {
    private final List<OTEventListener> listeners = new ArrayList<>();

    public OTPublishersHeadlessSDK(Context context) {
    }

    public void addEventListener(OTEventListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void showPreferenceCenterUI(FragmentActivity activity) {
        final List<OTEventListener> now = new ArrayList<>(listeners);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (OTEventListener l : now) l.onShowPreferenceCenter(null);
            for (OTEventListener l : now) l.onHidePreferenceCenter();
        });
    }

    public int getConsentStatusForGroupId(String groupId) {
        return -1;
    }
}
