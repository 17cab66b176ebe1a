package unnamed;

import com.google.android.gms.ads.AdListener;

import es.galrobex.android.ui.activities.ViewerActivity;

/** The viewer's interstitial ad: once one is closed, the next is asked for. */
public class InterstitialListener extends AdListener {
    private final ViewerActivity activity;

    public InterstitialListener(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        ViewerActivity.requestInterstitial(activity);
    }
}
