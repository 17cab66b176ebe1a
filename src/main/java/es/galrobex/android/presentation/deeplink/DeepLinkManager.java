/*
 * Keeps one pending deep link in a static field, fills it from Firebase Dynamic Links or Facebook
 * app links, and sends it to the handler class for its type. checkDeepLink must run first: it
 * stores the activity and listener, then either reports an already stored link at once or starts
 * both lookups. Each lookup that finds a link stores it and calls onDeepLinkReceived, and
 * onDeepLinkFailed reaches the listener only after both lookups have failed. manageDeepLink then
 * routes the stored link by the type from DeepLinkUriMatcherUtil and clears it.
 */
package es.galrobex.android.presentation.deeplink;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import bolts.AppLinks;

import com.facebook.applinks.AppLinkData;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import es.galrobex.android.data.helper.BrochureViewTracking;
import es.galrobex.android.presentation.listener.DeepLinkListener;
import es.galrobex.android.presentation.navigation.Navigator;
import es.galrobex.android.presentation.ui.activities.LoginActivity;
import es.galrobex.android.presentation.utils.LogUtil;

public class DeepLinkManager {
    /**
     * Static, so a link stored through setDeepLink is shared by all instances and stays until
     * manageDeepLink clears it.
     */
    private static String sDeepLink = null;

    private AppCompatActivity mActivity;
    private DeepLinkListener mListener;
    /**
     * Each lookup sets its own flag. The listener's failure callback needs both flags set, so a
     * single empty source never ends the search.
     */
    private boolean mHasFacebookDeepLinkFailed = false;
    private boolean mHasFirebaseDeepLinkFailed = false;

    /**
     * A link stored here before checkDeepLink makes that call skip both lookups.
     */
    public static void setDeepLink(String deepLink) {

        sDeepLink = deepLink;
    }

    public void checkDeepLink(AppCompatActivity activity, DeepLinkListener listener) {
        mActivity = activity;
        mListener = listener;
        // With a stored link the listener is told at once, inside this call.
        if (sDeepLink == null) {
            checkFirebaseDeepLink();
            checkFacebookDeepLink();
        }
        else listener.onDeepLinkReceived();
    }

    private void checkFirebaseDeepLink() {
        FirebaseDynamicLinks
                .getInstance()
                .getDynamicLink(mActivity.getIntent())
                .addOnSuccessListener(mActivity, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                        // Null data and data without a link both count as a Firebase failure.
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            if (deepLink != null) {
                                sDeepLink = deepLink.toString();
                                LogUtil.deepLink("Firebase deepLink: " + sDeepLink);
                                mListener.onDeepLinkReceived();
                            }
                            else onFirebaseDeepLinkFailed();
                        }
                        else onFirebaseDeepLinkFailed();
                    }
                })
                .addOnFailureListener(mActivity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        onFirebaseDeepLinkFailed();
                    }
                });
    }

    private void checkFacebookDeepLink() {
        // A link that is already in the launching intent is used at once. Otherwise a deferred app
        // link is fetched asynchronously.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(mActivity, mActivity.getIntent());
        if (targetUrl != null) {
            setDeepLink(targetUrl.toString());
            mListener.onDeepLinkReceived();
        }
        else {
            AppLinkData.fetchDeferredAppLinkData(mActivity,
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                            if (appLinkData != null) {
                                String deepLink = appLinkData.getTargetUri().toString();
                                if (deepLink.contains("link="))
                                    deepLink = deepLink.split("link=")[1];
                                sDeepLink = deepLink;
                                LogUtil.deepLink("Facebook deepLink: " + sDeepLink);
                                mListener.onDeepLinkReceived();
                            }
                            else {
                                LogUtil.deepLink("Facebook deepLink: no deep link found.");
                                // Only the deferred path can record a Facebook failure. A direct
                                // target URL always counts as a success.
                                mHasFacebookDeepLinkFailed = true;
                                onDeepLinkFailed();
                            }
                        }
                    });
        }
    }

    public void manageDeepLink() {
        LogUtil.deepLink("manageDeepLink: " + sDeepLink);
        if (sDeepLink != null) {
            // Tracking is set up before the type is checked, so it also runs for links that turn
            // out to be invalid.
            if (sDeepLink.contains("braze_id=")) {
                // For "...?braze_id=abc&page=2" this yields "abc=..." cut at "&", leaving "abc".
                String brazeCampaignId = sDeepLink.split("braze_id=")[1];
                if (brazeCampaignId.contains("&"))
                    brazeCampaignId = brazeCampaignId.split("&")[0];
                BrochureViewTracking.initIndirectTracking(brazeCampaignId);
            }
            // A null type means no pattern matched and the listener gets
            // onInvalidDeepLinkReceived.
            final Type type = DeepLinkUriMatcherUtil.getDeepLinkType(mActivity, sDeepLink);
            if (type != null) {
                LogUtil.deepLink("type: " + type.toString());
                switch (type) {
                    case BROCHURE_VIEWER:
                        handleBrochureViewerDeeplink();
                        break;
                    case SEARCH_RETAILER:
                        DeepLinkRetailerSearch deepLinkRetailerSearch =
                                new DeepLinkRetailerSearch(mActivity, sDeepLink);
                        deepLinkRetailerSearch.requestSearchResults();
                        break;
                    case SEARCH_PRODUCT:
                        DeepLinkProductSearch deepLinkProductSearch =
                                new DeepLinkProductSearch(mActivity, sDeepLink);
                        deepLinkProductSearch.requestProductSearch();
                        break;
                    case RETAILER_MAP:
                        DeepLinkRetailerMap deepLinkRetailerMap =
                                new DeepLinkRetailerMap(mActivity, sDeepLink);
                        deepLinkRetailerMap.requestRetailerMap();
                        break;
                    case SECTOR_MAP:
                        DeepLinkSectorMap deepLinkSectorMap = new DeepLinkSectorMap(mActivity, sDeepLink);
                        deepLinkSectorMap.requestSectorMap();
                        break;
                    case LOYALTY_CARDS:
                        DeepLinkLoyaltyCards deepLinkLoyaltyCards = new DeepLinkLoyaltyCards(mActivity);
                        deepLinkLoyaltyCards.requestLoyaltyCards();
                        break;
                    case FAVOURITES:
                        DeepLinkFavourites deepLinkFavourites = new DeepLinkFavourites(mActivity);
                        deepLinkFavourites.requestFavourites();
                        break;
                    case MALLS:
                        DeepLinkStores deepLinkStores = new DeepLinkStores(mActivity);
                        deepLinkStores.requestStores();
                        break;
                    case LOGIN:
                        Navigator.openLoginScreen(mActivity, LoginActivity.Origin.BANNER);
                        break;
                    // Every current Type constant has its own case, so this branch runs only for a
                    // constant added later without a case.
                    default:
                        mListener.onInvalidDeepLinkReceived(sDeepLink);
                        break;
                }
            }
            else {
                mListener.onInvalidDeepLinkReceived(sDeepLink);
                LogUtil.deepLink("Deep link URI do not match, invalid deep link");
            }
        }
        // Cleared on every call, including null and invalid links, so the next checkDeepLink runs
        // fresh lookups.
        sDeepLink = null;
    }

    private void onDeepLinkFailed() {
        // Both sources must have failed. The first failure returns here silently.
        if (mHasFirebaseDeepLinkFailed && mHasFacebookDeepLinkFailed) {
            LogUtil.deepLink("onDeepLinkFailed");
            mListener.onDeepLinkFailed();
        }
    }

    private void onFirebaseDeepLinkFailed() {
        LogUtil.deepLink("Firebase deepLink: no deep link found.");
        mHasFirebaseDeepLinkFailed = true;
        onDeepLinkFailed();
    }

    /**
     * Any of brochure id, campaign id or page may be null. They are passed on as they are.
     */
    private void handleBrochureViewerDeeplink() {
        DeepLinkBrochureViewer deepLinkBrochureViewer = new DeepLinkBrochureViewer(sDeepLink);
        String brochureId = deepLinkBrochureViewer.getBrochureId();
        String brazeId = deepLinkBrochureViewer.getBrazeId();
        String page = deepLinkBrochureViewer.getBrochurePage();
        LogUtil.deepLink("Brochure id: " + brochureId + "\nBraze id: " + brazeId + "\nPage: " + page);
        deepLinkBrochureViewer.requestBrochureViewer(mActivity, brochureId, brazeId, page);
    }

    /**
     * The values that DeepLinkUriMatcherUtil can return. manageDeepLink switches on them.
     */
    public enum Type {
        BROCHURE_VIEWER,
        SEARCH_RETAILER,
        SEARCH_PRODUCT,
        RETAILER_MAP,
        SECTOR_MAP,
        LOYALTY_CARDS,
        LOGIN,
        FAVOURITES,
        MALLS
    }
}
