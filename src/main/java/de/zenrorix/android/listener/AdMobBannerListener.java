/*
 * Shows a banner AdView by shrinking a root view's layout height by the banner's height once an ad
 * has loaded, and restores the root view when the banner is hidden. A load starts from loadBanner,
 * or from showAd while no ad is loaded; onAdLoaded then marks the ad loaded and runs showAd again.
 * rootViewHeight keeps the root view's full measured height from the first resize, and hideAd puts
 * it back. adBannerVisibleHeight is static, so every instance shares it, and it is read through
 * getAdBannerHeight. A root view must be supplied through showAd(View, boolean) or updateRootView
 * before the banner can appear.
 */
package de.zenrorix.android.listener;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.zenrorix.android.utils.AdManager;

/**
 * AdMob banner listener
 */
public class AdMobBannerListener extends AdMobListener {
    /**
     * Set by showAd(View, boolean) or updateRootView; while it is null, canShowAd returns false
     * and nothing is resized.
     */
    private View rootView;
    private AdView adView;
    private boolean isAdLoaded = false;
    /**
     * Root view height before the banner took its space; 0 means no resize has happened yet, which
     * needSetRootViewHeight reports as true.
     */
    private float rootViewHeight = 0;
    /**
     * Static, so one value serves all instances; zeroed by onDestroy and by hideAd when
     * updateHeight is true.
     */
    private static float adBannerVisibleHeight = 0;
    /**
     * Non-null only while a request sent by loadBanner has not yet loaded.
     */
    private AdRequest mAdRequest;

    public AdMobBannerListener(AdManager.AdContainer adContainer, AdView adView) {
        this.adContainer = adContainer;
        this.adView = adView;
        this.adView.setAdListener(this);
        // Stays hidden until an ad loads; canShowAd treats a GONE banner as one that may be shown
        // and sized.
        this.adView.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded() {
        isAdLoaded = true;
        // Clearing the pending request stops the next loadBanner from re-arming the view.
        mAdRequest = null;
        // Passes true on the first load after construction or onDestroy, because rootViewHeight is
        // still 0 then, so the root view gets resized.
        showAd(needSetRootViewHeight());
    }

    public boolean needSetRootViewHeight() {
        return rootViewHeight == 0;
    }

    public synchronized void loadBanner() {
        // Once an ad has loaded, further calls do nothing until onDestroy clears isAdLoaded.
        if (!isAdLoaded && AdManager.isBannerEnabled(adContainer.getContainerActivity())) {
            // A request is still outstanding, so the view is re-armed before a new request is sent.
            // It is not destroyed: a destroyed AdView cannot load again.
            if(mAdRequest != null) {
                this.adView.setAdListener(this);
                this.adView.resume();
                mAdRequest = null;
            }
            mAdRequest = prepareLoadAdRequest();
            adView.loadAd(mAdRequest);
        }
    }

    public void onDestroy() {
        hideAd(true);
        isAdLoaded = false;
        rootViewHeight = 0;
        adBannerVisibleHeight = 0;
        adView.destroy();
    }

    public void onPause() {
        adView.pause();
    }

    public void onResume(boolean updateHeight) {
        adView.resume();
        showAd(updateHeight);
    }
    
    private void showAd(boolean updateHeight) {
        if (canShowAd()) {
            adView.setVisibility(View.VISIBLE);
            
            float viewHeight = rootView.getMeasuredHeight();
            float adHeight = AdManager.getSmartBannerHeight(adContainer.getContainerActivity());
            // Only the banner height is recorded when the root height is already known and no
            // update is asked for, or when the root view measures 0 because it is not laid out
            // yet; otherwise the root view is shrunk.
            if (!needSetRootViewHeight() && !updateHeight || !(viewHeight > 0)) {
                updateBannerRealHeight(adHeight);
            } else {
                updateContainerHeight(viewHeight, adHeight);
            }
        }
    }
    
    /**
     * Skips the canShowAd checks, so the banner is made visible even if no ad has loaded or the
     * container would refuse it.
     */
    public void showAdFromLastPage() {
        adView.setVisibility(View.VISIBLE);
        if (rootView != null) {
            float viewHeight = rootView.getMeasuredHeight();
            float adHeight = AdManager.getSmartBannerHeight(adContainer.getContainerActivity());
            if (viewHeight > 0) {
                updateContainerHeight(viewHeight, adHeight);
            } else {
                updateBannerRealHeight(adHeight);
            }
        }
    }

    /**
     * Example: root view measures 1000 px and the banner 100 px, so realAdHeight is 105, the root
     * height becomes 895, and 1000 is remembered for hideAd.
     */
    private void updateContainerHeight(float viewHeight, float adHeight) {
        float realAdHeight = updateBannerRealHeight(adHeight);
        ViewGroup.MarginLayoutParams viewParams = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
        rootViewHeight = viewHeight;
        viewParams.height = Math.round((viewHeight - realAdHeight));
        rootView.setLayoutParams(viewParams);
        rootView.forceLayout();
    }
    
    private float updateBannerRealHeight(float adHeight) {
        adBannerVisibleHeight = getRealAdViewHeight(adHeight);
        return adBannerVisibleHeight;
    }
    
    /**
     * Falls back to the smart-banner height while the banner is hidden or not measured yet; a
     * measured height of 50 gives 55.
     */
    private float getRealAdViewHeight(float adHeight) {
        if (adView != null && adView.getVisibility() == View.VISIBLE) {
            float realAdHeight =  adView.getMeasuredHeight();
            if (realAdHeight > 0) {
                // measured height plus a small margin in pixels
                realAdHeight = realAdHeight + 5;
                adHeight = realAdHeight;
            }
        }
        return adHeight;
    }
    
    /**
     * With no ad loaded, this starts a load and returns false; onAdLoaded calls showAd again once
     * the ad arrives.
     */
    private boolean canShowAd() {
        boolean canShowAd = false;
        if (!isAdLoaded) {
            //try to load the add
            loadBanner();
        } else {
            //Show the add only if adView has been loaded
            canShowAd = (adView != null && isAdLoaded);
            //Show the add only if the container allows the banner
            canShowAd = (canShowAd && adContainer.canShowAdBanner());
            //Show the ad if it has been previous hidden & the root view needs to be updated
            canShowAd = (canShowAd && (adView.getVisibility() == View.GONE || needSetRootViewHeight()));
            //Show the ad if the root view is not null.
            canShowAd = (canShowAd && (rootView != null));
        }
        return canShowAd;
    }
    
    public void showAd(View rootView, boolean updateHeight) {
        this.rootView = rootView;
        showAd(updateHeight);
    }
    
    /**
     * When updateHeight is false, only the banner's visibility changes, and the root view and the
     * shared height stay as they are.
     */
    public void hideAd(boolean updateHeight) {
        if (adView.getVisibility() == View.VISIBLE) {
            adView.setVisibility(View.GONE);
        }

        // rootViewHeight > 0 means the root view was shrunk earlier, so there is a height to
        // restore.
        if (rootView != null && rootViewHeight > 0 && updateHeight) {
            ViewGroup.MarginLayoutParams pagerParams = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
            pagerParams.height = Math.round(rootViewHeight);
            rootView.setLayoutParams(pagerParams);
            rootView.forceLayout();
        }

        if (updateHeight) {
            adBannerVisibleHeight = 0;
        }
    }
    
    public void updateRootView(View rootView) {
        this.rootView = rootView;
    }
    
    public static float getAdBannerHeight(){
        return adBannerVisibleHeight;
    }
}
