// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK). A failed load calls
// onAdFailedToLoad(LoadAdError), whose default calls the older onAdFailedToLoad(int) with the
// error code, so a listener written for either one hears of it once.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    /** @deprecated use onAdFailedToLoad(LoadAdError). */
    @Deprecated
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
        onAdFailedToLoad(adError.getCode());
    }

    public void onAdLoaded() {
    }
}
