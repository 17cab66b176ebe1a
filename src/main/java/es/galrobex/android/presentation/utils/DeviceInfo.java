package es.galrobex.android.presentation.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

/**
 * Device facts sent to the server when the device registers (alertInit).
 */
public class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * The installed versionCode as text, or null when the package cannot be read.
     */
    public static String getAPKVersionCode(Context context) {
        if (context == null) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long code = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? info.getLongVersionCode() : info.versionCode;
            return String.valueOf(code);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The screen size class: "small", "normal", "large" or "xlarge"; null when it is undefined.
     */
    public static String getDeviceSize(Context context) {
        if (context == null) {
            return null;
        }
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (size) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return null;
        }
    }

    /**
     * "portrait" or "landscape"; null when the orientation is undefined.
     */
    public static String getDeviceOrientation(Context context) {
        if (context == null) {
            return null;
        }
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return "portrait";
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return "landscape";
        }
        return null;
    }
}
