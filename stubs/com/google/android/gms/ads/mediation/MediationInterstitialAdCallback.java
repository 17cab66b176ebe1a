// Stand-in for com.google.android.gms.ads.mediation.MediationInterstitialAdCallback (Google Mobile
// Ads SDK mediation): how an adapter reports what its shown interstitial does.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationInterstitialAdCallback {
    void onAdOpened();

    void onAdClosed();

    void reportAdImpression();

    void reportAdClicked();

    void onAdFailedToShow(AdError adError);

    void onAdLeftApplication();
}
