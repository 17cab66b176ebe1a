/*
 * Reads ad settings and computes banner sizes through static methods. Each settings getter first
 * calls checkAdConfiguration, which builds one AdConfiguration from the first Context it gets and
 * keeps it in a static field for every later call. getSmartBannerHeight turns a fixed dp height,
 * picked by the screen size class, into pixels. The debug device list and the interstitial unit id
 * are set when the class loads and are returned as stored.
 */
package de.zenrorix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import de.zenrorix.android.models.AdConfiguration;

import java.util.ArrayList;
import java.util.List;

public abstract class AdManager {

    private static final int AD_SMART_BANNER_MOBILE_HEIGHT = 60;
    private static final int AD_SMART_BANNER_TABLET_HEIGHT = 100;

    /**
     * Filled once in the static block below; getDebugDevicesIds returns this same list instance,
     * so a change made by one caller is seen by every later caller.
     */
    private static final List<String> DEBUG_DEVICES_IDS = new ArrayList<String>();

    private static final String AD_INTERSTITIAL_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * Null until the first settings getter runs and never replaced after that, so the Context
     * passed to later calls has no effect on the settings.
     */
    private static AdConfiguration adConfiguration;

    static {
        DEBUG_DEVICES_IDS.add("7BD1CF30ABD3059245DF16D233300FF8");
        DEBUG_DEVICES_IDS.add("B6C43052908F8716C24EF05463EFC7EC");
        DEBUG_DEVICES_IDS.add("60936BFB790E513260ED86B938341144");
        DEBUG_DEVICES_IDS.add("9FED9CEDF7FA6699FAD08F8402B1A2C6");
    }

    public static List<String> getDebugDevicesIds() {
        return DEBUG_DEVICES_IDS;
    }

    public static String getAdInterstitialUnitId() {
        return AD_INTERSTITIAL_UNIT_ID;
    }

    public interface AdContainer {
        Activity getContainerActivity();
        boolean canShowAdBanner();
    }

    public static boolean isBannerEnabled(Context context) {
        checkAdConfiguration(context);
        return adConfiguration.getShowFooterAd();
    }

    public static boolean isInterstitialEnabled(Context context) {
        checkAdConfiguration(context);
        return adConfiguration.getShowFullAd();
    }

    public static int getInterstitialFirstPage(Context context) {
        checkAdConfiguration(context);
        return adConfiguration.getFullAdFirstPage();
    }

    public static int getInterstitialFrecuency(Context context) {
        checkAdConfiguration(context);
        return adConfiguration.getFullAdFrecuency();
    }


    /**
     * A screen size class of LARGE or above selects 100 dp, otherwise 60 dp, and the value is then
     * scaled by density; for example a phone at density 2.0 gets 120 px and a tablet at density
     * 1.5 gets 150 px.
     */
    public static float getSmartBannerHeight(Context context) {
        float bannerHeight;
        boolean landscapeMode = isLandscapeMode(context);
        boolean tabletDevice = (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (tabletDevice) {
            bannerHeight = landscapeMode ?
                    pxFromDp(context, AD_SMART_BANNER_TABLET_HEIGHT)
                    :
                    pxFromDp(context, AD_SMART_BANNER_TABLET_HEIGHT);
        }
        else {
            bannerHeight = landscapeMode ?
                    pxFromDp(context, AD_SMART_BANNER_MOBILE_HEIGHT)
                    :
                    pxFromDp(context, AD_SMART_BANNER_MOBILE_HEIGHT);
        }
        return bannerHeight;
    }

    private static boolean isLandscapeMode(Context context) {
        return context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * density is pixels per dp, so 60 dp at density 3.0 gives 180 px; the result is not rounded.
     */
    private static float pxFromDp(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    private static void checkAdConfiguration(Context context) {
        if (adConfiguration == null) {
            adConfiguration = new AdConfiguration(context);
        }
    }
}
