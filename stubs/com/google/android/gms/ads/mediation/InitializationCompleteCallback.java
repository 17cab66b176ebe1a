// Stand-in for com.google.android.gms.ads.mediation.InitializationCompleteCallback (Google Mobile
// Ads SDK mediation): how an adapter reports the end of its initialize().
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {
    void onInitializationSucceeded();

    void onInitializationFailed(String error);
}
