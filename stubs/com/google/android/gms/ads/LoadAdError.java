// Stand-in for com.google.android.gms.ads.LoadAdError (Google Mobile Ads SDK): why an ad did not
// load. The stand-in ads never fill, so every load ends with code AdRequest.ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }
}
