// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK): a banner that never
// fills (see BaseAdView).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public final class AdView extends BaseAdView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        failToLoad();
    }
}
