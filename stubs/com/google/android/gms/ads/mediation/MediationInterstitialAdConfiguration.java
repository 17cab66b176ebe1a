// Stand-in for com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration (Google
// Mobile Ads SDK mediation): what Adapter.loadInterstitialAd is asked to load. The stand-in SDK
// never mediates, so none is ever made.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public class MediationInterstitialAdConfiguration {
    private MediationInterstitialAdConfiguration(Context context) {
    }
}
