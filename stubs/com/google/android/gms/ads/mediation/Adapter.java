// Stand-in for com.google.android.gms.ads.mediation.Adapter (Google Mobile Ads SDK mediation): the
// base of a custom-event adapter. The stand-in SDK never mediates, so nothing calls an adapter; an
// interstitial load the adapter does not implement fails with code 0 (internal error).
package com.google.android.gms.ads.mediation;

import android.content.Context;

import com.google.android.gms.ads.AdError;

import java.util.List;

public abstract class Adapter {
    public abstract void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback,
                                    List<MediationConfiguration> mediationConfigurations);

    public abstract VersionInfo getVersionInfo();

    public abstract VersionInfo getSDKVersionInfo();

    public void loadInterstitialAd(MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration,
                                   MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        callback.onFailure(new AdError(0, getClass().getSimpleName() + " does not support interstitial ads.",
                "com.google.android.gms.ads"));
    }
}
