// Stand-in for com.google.android.gms.ads.mediation.MediationInterstitialAdCallback (Google Mobile
// Ads SDK mediation): how an adapter reports what its shown interstitial does. The stand-in SDK
// never mediates, so nothing is reported.
package com.google.android.gms.ads.mediation;

public interface MediationInterstitialAdCallback {
}
