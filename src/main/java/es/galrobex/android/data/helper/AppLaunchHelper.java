/*
 * Counts app launches in private shared preferences and reads a stored favorites filter set. The
 * preferences object is opened on first use and cached in a static field, which is why every
 * method calls checkPreferences first.
 */
package es.galrobex.android.data.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;

public abstract class AppLaunchHelper {
  private static final int LAUNCH_FILTER_TIMES = 4;
  private static final String LAUNCH_NUMBER_PREFS = "LaunchNumberPrefs";
  private static SharedPreferences mLaunchPreferences;

  public static final String LAUNCH_PREFERENCES = "LaunchPreferences";
  public static final String LAUNCH_FAVORITES_FILTER = "LaunchFavoritesFilter";
  public static final String LAUNCH_TIMES_FILTER = "timesFilter";

  private static void checkPreferences(Context context) {
    if (mLaunchPreferences == null) {
      mLaunchPreferences = context.getSharedPreferences(LAUNCH_PREFERENCES, Context.MODE_PRIVATE);
    }
  }

  public static HashSet<String> getRetailersFilter(Context context) {
    checkPreferences(context);

    // The result is a new HashSet, so callers may change it without touching the set held by
    // SharedPreferences.
    return new HashSet<>(mLaunchPreferences.getStringSet(LAUNCH_FAVORITES_FILTER, new HashSet<String>()));
  }

  public static void increaseLaunchNumber(Context context) {
    checkPreferences(context);

    int launchTimes = 0;

    if (mLaunchPreferences.contains(LAUNCH_NUMBER_PREFS)) {
      launchTimes = mLaunchPreferences.getInt(LAUNCH_NUMBER_PREFS, launchTimes);
    }

    // The count stops at 5. It reads 4 after the fourth launch, when isLaunchTimesCorrect is still
    // true, and stays 5 from the fifth launch on, when the check returns false.
    if (launchTimes < Integer.MAX_VALUE && launchTimes < 5) {
      mLaunchPreferences.edit().putInt(LAUNCH_NUMBER_PREFS, ++launchTimes).apply();
    }
  }

  public static boolean isLaunchTimesCorrect(Context context) {
    checkPreferences(context);

    // A count never written defaults to Integer.MAX_VALUE, so before any launch this returns
    // false.
    return mLaunchPreferences.getInt(LAUNCH_NUMBER_PREFS, Integer.MAX_VALUE) <= LAUNCH_FILTER_TIMES;
  }

  public static void resetFilter(Context context) {
    checkPreferences(context);

    if (mLaunchPreferences.contains(LAUNCH_TIMES_FILTER)) {
      mLaunchPreferences.edit().putInt(LAUNCH_TIMES_FILTER, Integer.MAX_VALUE).apply();
    }
  }
}
