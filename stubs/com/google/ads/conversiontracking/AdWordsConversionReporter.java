// Stand-in for the AdWords conversion tracking SDK's
// com.google.ads.conversiontracking.AdWordsConversionReporter (a jar download, never on Maven).
// Conversion tracking is not rebuilt: referrers are not reported.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.net.Uri;

public class AdWordsConversionReporter {

    public static void registerReferrer(Context context, Uri uri) {
    }
}
