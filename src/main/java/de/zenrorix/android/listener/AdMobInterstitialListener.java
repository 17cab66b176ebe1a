/*
 * Requests an interstitial for a page and shows it as soon as it loads. pagesShown is static and
 * shared by all instances, so each page number triggers at most one request until resetPagesShown
 * replaces the list. A page is recorded when its request is sent, not when the ad shows, so a
 * failed load is not retried for that page.
 */
package de.zenrorix.android.listener;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import de.zenrorix.android.utils.AdManager;

import java.util.ArrayList;
import java.util.List;

/**
 * AdMob interstitial listener
 */
public class AdMobInterstitialListener extends AdMobListener {
    private static final String LOG_TAG = "AdMobInterstitialListener";
    private InterstitialAd interstitialAd;
    private static List<Integer> pagesShown = null;

    public AdMobInterstitialListener(AdManager.AdContainer adContainer, InterstitialAd adView) {
        this.interstitialAd = adView;
        this.adContainer = adContainer;
        this.interstitialAd.setAdListener(this);
        // Keeps the pages already recorded when another listener is built; only resetPagesShown
        // clears them.
        if (pagesShown == null) {
        	pagesShown = new ArrayList<Integer>();
        }
    }
    
    public static void resetPagesShown() {
    	pagesShown = new ArrayList<Integer>();
    }

    @Override
    public void onAdLoaded() {
        // If the ad reports it is not loaded, showInterstitial only logs and nothing appears.
        showInterstitial();
    }

    public void loadInterstitial(int page){
    	if (canShowAd(page)) {
    		pagesShown.add(page);
            AdRequest adRequest = prepareLoadAdRequest();
            interstitialAd.loadAd(adRequest);
    	}
    }
    
    private boolean canShowAd(int page){
         boolean canShowAd = AdManager.isInterstitialEnabled(adContainer.getContainerActivity());
         canShowAd = (canShowAd && !pagesShown.contains(page));
         return canShowAd ;
    }
    
    private void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            Log.d(LOG_TAG, "Interstitial ad was not ready to be shown.");
        }
    }
}
