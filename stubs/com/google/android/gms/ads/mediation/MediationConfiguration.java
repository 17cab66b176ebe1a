// Stand-in for com.google.android.gms.ads.mediation.MediationConfiguration (Google Mobile Ads SDK
// mediation): the settings of one ad unit handed to Adapter.initialize. The stand-in SDK never
// mediates, so none is ever made.
package com.google.android.gms.ads.mediation;

public class MediationConfiguration {
    private MediationConfiguration() {
    }
}
