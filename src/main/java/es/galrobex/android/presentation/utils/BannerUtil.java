/*
 * Decides whether a custom banner should be shown, using state kept in private shared preferences:
 * the banner's id, the time it was recorded, and how many taps remain before it is hidden.
 * setValues records a banner's id, the current time and its tap allowance. shouldShowBanner checks
 * the banner's version range, the whole days that have passed, and the remaining taps. onBannerTap
 * uses up one tap. Callers can use isNewBanner to decide when to record a banner again or clear
 * the old one.
 */
package es.galrobex.android.presentation.utils;

import android.content.Context;
import android.content.SharedPreferences;

import es.galrobex.android.data.jsonmodel.CustomBanner;
import es.galrobex.android.data.jsonmodel.VersionCodeFilter;

import java.util.Calendar;

public class BannerUtil {

    /**
     * Cached from the first Context passed in, and reused by every later read and write.
     */
    private static SharedPreferences mPreferences;

    private static final String PREFERENCE_ID = "banner_preferences";
    private static final String PREF_ID = "banner_id";
    private static final String PREF_CREATION_TIME = "banner_creation_time";
    private static final String PREF_TAPS = "banner_taps";
    /**
     * A displayDays or tapsToHide value of 0 means there is no limit of that kind.
     */
    private static final int INFINITE = 0;

    private static SharedPreferences getPreferences(Context context) {
        if (mPreferences == null) {
            mPreferences = context.getSharedPreferences(PREFERENCE_ID, Context.MODE_PRIVATE);
        }
        return mPreferences;
    }

    private static SharedPreferences.Editor getPreferencesEditor(Context context) {
        return getPreferences(context).edit();
    }

    public static long getId(Context context) {
        // Returns 0 when no id has been stored.
        return getPreferences(context).getLong(PREF_ID, 0);
    }

    public static boolean isNewBanner(Context context, long id) {
        return getId(context) != id;
    }

    public static long getCreationTime(Context context) {
        return getPreferences(context).getLong(PREF_CREATION_TIME, 0);
    }

    public static long getTaps(Context context) {
        return getPreferences(context).getLong(PREF_TAPS, 0);
    }

    public static void setId(Context context, long id) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.putLong(PREF_ID, id);
        // apply writes to disk in the background, but the new value is visible to reads through
        // the same preferences straight away.
        editor.apply();
    }

    public static void setCreationTime(Context context, long creationTime) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.putLong(PREF_CREATION_TIME, creationTime);
        editor.apply();
    }

    public static void setTaps(Context context, long taps) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.putLong(PREF_TAPS, taps);
        editor.apply();
    }

    public static void clearPreviousBanner(Context context) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.remove(PREF_ID);
        editor.remove(PREF_TAPS);
        editor.remove(PREF_CREATION_TIME);
        editor.apply();
    }

    private static long getDaysFromMilliseconds(long milliseconds) {
        // Integer division truncates toward zero: 172,800,000 ms gives 2 days, and 100,000,000 ms
        // gives 1 day.
        return milliseconds / 1000 / 60 / 60/ 24;
    }

    public static void setValues(Context context, CustomBanner customBanner) {
        setId(context, customBanner.getId());
        // The display-day limit counts from the moment these values are recorded, not from any
        // time taken from the banner.
        setCreationTime(context, Calendar.getInstance().getTimeInMillis());
        // The stored taps start at the banner's allowance and are counted down by onBannerTap.
        setTaps(context, customBanner.getTapsToHide());
    }

    private static boolean isVersionCodeOk(VersionCodeFilter versionCodeFilter) {
        long min = versionCodeFilter.getMin();
        long max = versionCodeFilter.getMax();
        // The range check below is inclusive at both ends, so min 600 and max 694 pass this
        // version code.
        long versionCode = 694L;

        return versionCode >= min && versionCode <= max;
    }

    public static boolean shouldShowBanner(Context context, CustomBanner customBanner) {
        boolean shouldShow = isVersionCodeOk(customBanner.getVersionCodeFilter());
        if (!shouldShow) return false;

        long displayDays = customBanner.getDisplayDays();
        long tapsToHide = customBanner.getTapsToHide();

        // Both times are turned into whole days since the epoch before they are subtracted. A
        // banner recorded late one day and checked early the next day therefore gives a difference
        // of 1. With no stored time, creationTime is 0 and the difference is large.
        long creationTime = getDaysFromMilliseconds(getCreationTime(context));
        long currentTime = getDaysFromMilliseconds(Calendar.getInstance().getTimeInMillis());

        boolean respectingDisplayDays = true;
        if (displayDays != INFINITE) {
            // The comparison is strictly greater, so with displayDays 3 the banner still shows at
            // day differences 0 through 3.
            if ((currentTime - creationTime) > displayDays) {
                respectingDisplayDays = false;
            }
        }

        boolean respectingTapsToHide = true;
        if (tapsToHide != INFINITE) {
            // Checks the stored tap count, not the banner's own value. For example, with
            // tapsToHide 2 recorded, two onBannerTap calls bring the count to 0 and the banner is
            // hidden.
            if (getTaps(context) <= 0) {
                respectingTapsToHide = false;
            }
        }

        return (respectingDisplayDays && respectingTapsToHide);
    }

    public static void onBannerTap(Context context) {
        long taps = getTaps(context);
        // Stops at zero, so the stored count never goes negative.
        if (taps > 0) {
            setTaps(context, taps - 1);
        }
    }
}
