// Stand-in for com.google.android.gms.ads.mediation.MediationAdLoadCallback (Google Mobile Ads SDK
// mediation): how an adapter reports the end of a load; onSuccess returns the callback through
// which the adapter then reports the shown ad's events.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    MediationAdCallbackT onSuccess(MediationAdT mediationAd);

    void onFailure(AdError adError);

    /** @deprecated use onFailure(AdError). */
    @Deprecated
    void onFailure(String error);
}
