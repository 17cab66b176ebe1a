/*
 * Static checks of screen density, size class and orientation. Each boolean check taking a Context
 * returns false for a null context and otherwise delegates to the overload taking Resources. Those
 * overloads also return false for null and read the current Configuration or DisplayMetrics.
 */
package es.galrobex.android.presentation.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public abstract class DeviceScreenManager {

    public static int getMapMarkerPaddingFromScreenDensity(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int densityDpi = metrics.densityDpi;
        // Maps the exact density bucket to a padding: ldpi 60, mdpi 100, hdpi 160, xhdpi 200, and
        // anything above xhdpi 270. A density below xhdpi that is not one of these buckets, such
        // as tvdpi at 213, matches none and stays 0.
        int nDensity = 0;
        if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            nDensity = 60;
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            nDensity = 100;
        } else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            nDensity = 160;
        } else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            nDensity = 200;
        } else if (densityDpi > DisplayMetrics.DENSITY_XHIGH) {
            nDensity = 270;
        }
        return nDensity;
    }

    public static boolean isDensityGreaterOrEqualThanMDPI(Context context) {
        return context != null ? isDensityGreaterOrEqualThanMDPI(context.getResources()) : false;
    }

    public static boolean isDensityGreaterOrEqualThanXXHDPI(Context context) {
        return context != null ? isDensityGreaterOrEqualThanXXHDPI(context.getResources()) : false;
    }

    public static boolean isGreaterOrEqualThanLargeScreen(Resources resources) {
        boolean result = false;
        if (resources != null) {
            // Masking isolates the size class. The size constants rise from small to xlarge, so a
            // value of large or more counts both large and xlarge.
            int configSize = resources.getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
            result = configSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }
        return result;
    }

    public static boolean isGreaterThanLargeScreen(Context context) {
        // Delegates to the greater-or-equal check, so a large screen also returns true.
        return context != null ? isGreaterOrEqualThanLargeScreen(context.getResources()) : false;
    }

    public static boolean isLandscapeOrientation(Context context) {
        return context != null ? isLandscapeOrientation(context.getResources()) : false;
    }

    public static boolean isLargeScreen(Context context) {
        return context != null ? isLargeScreen(context.getResources()) : false;
    }

    public static boolean isPortraitOrientation(Context context) {
        return context != null ? isPortraitOrientation(context.getResources()) : false;
    }

    public static boolean isSmallScreen(Context context) {
        return context != null ? isSmallScreen(context.getResources()) : false;
    }

    public static boolean isXLargeScreen(Resources resources) {
        boolean result = false;
        if (resources != null) {
            int configSize = resources.getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
            result = configSize >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
        }
        return result;
    }

    public static boolean isDensityGreaterOrEqualThanMDPI(Resources resources) {
        // Compares the scale factor, not dpi: 1.5 corresponds to 240 dpi, so only hdpi and denser
        // screens return true.
        return resources != null ? resources.getDisplayMetrics().density >= 1.5 : false;
    }

    public static boolean isDensityGreaterOrEqualThanXXHDPI(Resources resources) {
        // A scale factor of 3.0 corresponds to 480 dpi.
        return resources != null ? resources.getDisplayMetrics().density >= 3.0 : false;
    }

    public static boolean isLandscapeOrientation(Resources resources) {
        // A square or undefined orientation gives false both here and in isPortraitOrientation.
        return resources != null ? resources.getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE : false;
    }

    public static boolean isLargeScreen(Resources resources) {
        boolean result = false;
        if (resources != null) {
            int configSize = resources.getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
            // This is an exact match, so an xlarge screen returns false, unlike in
            // isGreaterOrEqualThanLargeScreen.
            result = configSize == Configuration.SCREENLAYOUT_SIZE_LARGE;
        }
        return result;
    }

    public static boolean isPortraitOrientation(Resources resources) {
        return resources != null ? resources.getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT : false;
    }

    public static boolean isSmallScreen(Resources resources) {
        boolean result = false;
        if (resources != null) {
            int configSize = resources.getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
            result = configSize == Configuration.SCREENLAYOUT_SIZE_SMALL;
        }
        return result;
    }
}
