/*
 * Base for the banner and interstitial listeners: it logs failed loads with a readable reason and
 * builds ad requests. These requests mark the emulator and every id from
 * AdManager.getDebugDevicesIds as test devices. Subclasses set adContainer in their constructors.
 */
package de.zenrorix.android.listener;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import de.zenrorix.android.utils.AdManager;

/**
 * AdMob listener base
 */
public abstract class AdMobListener extends AdListener {
    protected static final String LOG_TAG = "AdMobListener";
    /**
     * Supplies the activity that the enable checks in AdManager read.
     */
    protected AdManager.AdContainer adContainer;

	@Override
	public void onAdFailedToLoad(int errorCode) {
        Log.w(LOG_TAG, String.format("onAdFailedToLoad (%s)", getErrorReason(errorCode)));
	}

    protected AdRequest prepareLoadAdRequest() {
        AdRequest.Builder adRequestBuild = new AdRequest.Builder();
        adRequestBuild.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        for (String id : AdManager.getDebugDevicesIds()) {
            adRequestBuild.addTestDevice(id);
        }
        return adRequestBuild.build();
    }

    /**
     * An unlisted code leaves the reason empty, so the warning reads "onAdFailedToLoad ()".
     */
    protected String getErrorReason(int errorCode) {
        String errorReason = "";
        switch (errorCode) {
        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
            errorReason = "Internal error";
            break;
        case AdRequest.ERROR_CODE_INVALID_REQUEST:
            errorReason = "Invalid request";
            break;
        case AdRequest.ERROR_CODE_NETWORK_ERROR:
            errorReason = "Network Error";
            break;
        case AdRequest.ERROR_CODE_NO_FILL:
            errorReason = "No fill";
            break;
        }
        return errorReason;
    }
}
