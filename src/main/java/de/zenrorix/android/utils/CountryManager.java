package de.zenrorix.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import de.zenrorix.android.helper.LocationHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.UserLocation;
import de.zenrorix.android.service.TickerService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

/**
 * Holds per-country settings as parallel lists. Every list, and COUNTRY_FLAGS, must keep the order
 * cl, co, es, mx, because a single index from COUNTRY_PATHS is used to read all of them.
 */
public abstract class CountryManager {
    
    private static final String TAG = "CountryManager"; 
    
    /*
     * Default country path
     */
    private static final String DEFAULT_COUNTRY_NAME = "España";
    /**
     * Must be an entry of COUNTRY_PATHS, or index lookups for the default country return -1.
     */
    private static final String DEFAULT_COUNTRY_PATH = "es";
    /**
     * To be used when location is not available. We will use the City of Madrid to finde the mall
     */
    public static final UserLocation DEFAULT_USER_LOCATION = new UserLocation(40.416850, -3.703200, "", "", "Madrid");
    
    /**
     * Process-wide cache of the selected path. It stays null until a non-null Context has been
     * supplied.
     */
    private static String currentCountry = null;

    private static final List<String> COUNTRY_RETAILER_ALERT_KEYS;
    private static final List<String> COUNTRY_BANNED_RETAILER_ALERT_KEYS;
    private static final List<String> COUNTRY_CONSECUTIVE_RETAILER_ALERT_DENIED;
    private static final List<String> COUNTRY_TOTAL_ALERT_BAN;
    /**
     * Same index order as COUNTRY_PATHS, so a flag is picked with getSelectedCountryIndex.
     */
    public static final Integer[] COUNTRY_FLAGS = {
        R.drawable.ic_country_chile,
        R.drawable.ic_country_colombia,
        R.drawable.ic_country_spain,
        R.drawable.ic_country_mexico
        };

    /*
     * Dollar
     */
    private static final List<String> COUNTRY_PATHS_DOLLAR;
    /*
     * Countries
     */
    private static final List<String> COUNTRY_PATHS;
    /**
     * DEFAULT_COUNTRY_NAME sits at the "es" position, so "es" and an unknown path both resolve to
     * the same name.
     */
    private static final List<String> COUNTRY_NAMES;
    
    /**
     * Index 2 repeats DEFAULT_USER_LOCATION's coordinates, so "es" and a null path yield the same
     * place.
     */
    private static final List<UserLocation> COUNTRY_USER_LOCATIONS;
    
    static {
        final ArrayList<String> retailerAlertKeyList = new ArrayList<String>();
        retailerAlertKeyList.add("retailer_alert_exit_key_list_cl");
        retailerAlertKeyList.add("retailer_alert_exit_key_list_co");
        retailerAlertKeyList.add("retailer_alert_exit_key_list_es");
        retailerAlertKeyList.add("retailer_alert_exit_key_list_mx");
        COUNTRY_RETAILER_ALERT_KEYS = retailerAlertKeyList;
        
        final ArrayList<String> bannedRetailerAlertKeyList = new ArrayList<String>();
        bannedRetailerAlertKeyList.add("banned_retailer_alert_exit_list_cl");
        bannedRetailerAlertKeyList.add("banned_retailer_alert_exit_list_co");
        bannedRetailerAlertKeyList.add("banned_retailer_alert_exit_list_es");
        bannedRetailerAlertKeyList.add("banned_retailer_alert_exit_list_mx");
        COUNTRY_BANNED_RETAILER_ALERT_KEYS = bannedRetailerAlertKeyList;
        
        final ArrayList<String> consecutiveRetailerAlertDeniedList = new ArrayList<String>();
        consecutiveRetailerAlertDeniedList.add("consecutive_retailer_alert_exit_list_cl");
        consecutiveRetailerAlertDeniedList.add("consecutive_retailer_alert_exit_list_co");
        consecutiveRetailerAlertDeniedList.add("consecutive_retailer_alert_exit_list_es");
        consecutiveRetailerAlertDeniedList.add("consecutive_retailer_alert_exit_list_mx");
        COUNTRY_CONSECUTIVE_RETAILER_ALERT_DENIED = consecutiveRetailerAlertDeniedList;

        final ArrayList<String> totalBanList = new ArrayList<String>();
        totalBanList.add("total_alert_ban_exit_list_cl");
        totalBanList.add("total_alert_ban_exit_list_co");
        totalBanList.add("total_alert_ban_exit_list_es");
        totalBanList.add("total_alert_ban_exit_list_mx");
        COUNTRY_TOTAL_ALERT_BAN = totalBanList;
        
        
        
        final ArrayList<String> countryPathsDollar = new ArrayList<String>();
        countryPathsDollar.add("cl");
        countryPathsDollar.add("co");
        countryPathsDollar.add("mx");
        COUNTRY_PATHS_DOLLAR = countryPathsDollar;
        
        final ArrayList<String> countryPaths = new ArrayList<String>();
        countryPaths.add("cl");
        countryPaths.add("co");
        countryPaths.add("es");
        countryPaths.add("mx");
        COUNTRY_PATHS = countryPaths;
        
        final ArrayList<String> countryNames = new ArrayList<String>();
        countryNames.add("Chile");
        countryNames.add("Colombia");
        countryNames.add(CountryManager.DEFAULT_COUNTRY_NAME);
        countryNames.add("México");
        COUNTRY_NAMES = countryNames;
        
        final ArrayList<UserLocation> countryUserLocations = new ArrayList<UserLocation>();
        // Chile
        countryUserLocations.add(new UserLocation(-33.46912, -70.641997, "", "", "Santiago de Chile"));
        // Colombia
        countryUserLocations.add(new UserLocation(4.598056, -74.075833, "", "", "Bogotá"));
        // España
        countryUserLocations.add(new UserLocation(40.416850, -3.703200, "", "", "Madrid"));
        // Mexico
        countryUserLocations.add(new UserLocation(19.432437, -99.177524, "", "", "Ciudad de México"));
        COUNTRY_USER_LOCATIONS = countryUserLocations;
    }
    
    /**
     * Use this method in order to get the default country path
     */
    public static String getDefaultCountryPath() {
        return DEFAULT_COUNTRY_PATH;
    }
    
    /**
     * Checks if the given country path is the currently selected country path
     * @param path
     * @param c
     * @return True if the given path is the currently selected one, False otherwise
     */
    public static boolean isCurrentCountry(String path, Context c) {
        // With a null context the cache stays null and the method returns false for every path.
        if (currentCountry == null) {
            currentCountry = getCountryPath(c);
        }
        return (currentCountry != null && currentCountry.equals(path));
    }
    
    /**
     * Checks if the current country uses dollar.
     * @param c
     * @return The dollar usage flag of the current country
     */
    public static boolean usesDollarCurrentCountry(Context c) {
        // A null context with an empty cache gives null, which is not in the dollar list, so the
        // result is false.
        final String currentCountry = getCountryPath(c);
        return COUNTRY_PATHS_DOLLAR.contains(currentCountry);
    }
    
    /**
     * Read country path from preferences. If no preference has been stored the default country path will returned.
     * @param context The application context
     * @return Returns the selected country path
     */
    private static String getCountryPathFromPreferences(Context context) {
        
        // With a null context the default is returned without being written to the cache.
        String defaultTemp = null;
        if (context != null) {
            boolean newInstall = false;
        
            SharedPreferences settings = context.getSharedPreferences("main_prefs", Context.MODE_PRIVATE);
            // A missing stored path alone does not count as a new install. An installation id must
            // also exist.
            if (!settings.contains("selectedCountryPath")) newInstall = true;
            
            if (!Settings.hasInstallationId(context)) {
                newInstall = false;
            } else if (newInstall) {
                // Persists the default first, so the getString below always finds a stored value
                // on a new install.
                setCountry(context, CountryManager.DEFAULT_COUNTRY_PATH, false);
            }
            /*
             * Set the default country
             */
            defaultTemp = settings.getString("selectedCountryPath", CountryManager.DEFAULT_COUNTRY_PATH);
            // Update the current country
            setCountryPath(context, defaultTemp, false);
            
            // Location is initialised only on the new-install path, after the country is cached.
            if (newInstall) {
                LocationHelper.initUserLocation(context, true);
            }
        } else {
            defaultTemp = CountryManager.DEFAULT_COUNTRY_PATH;
        }
        
        return defaultTemp;
    }

    /**
     * Return the cached country path. If none is cached yet, it is read from the preferences.
     * @param context The application context
     * @return Returns the selected country path
     */
    public static String getCountryPath(Context context) {
        // Only the first call with a non-null context reads preferences. Later calls return the
        // cache even if preferences change.
        if (currentCountry == null && context != null) {
            currentCountry = getCountryPathFromPreferences(context);
            return currentCountry;
        } else {
            return currentCountry;
        }
    }
    
    /**
     * Update the cached country path and community alerts after country change
     * @param context The application context
     * @param updateAlerts Flag signalizing that a alert update will be performed after country path was set
     */
    public static void setCountry(final Context context, final boolean updateAlerts) {
        // Re-reads preferences rather than the cache, so the cache is overwritten with whatever is
        // stored.
        final String defaultCountryPath = getCountryPathFromPreferences(context);
        setCountryPath(context, defaultCountryPath, updateAlerts);
    }
    
    /**
     * Update the cached country path and community alerts after country change
     * @param context The application context
     * @param countryPath The country path to set
     * @param updateAlerts Flag signalizing that a alert update will be performed after country path was set
     */
    public static void setCountry(final Context context, final String countryPath, final boolean updateAlerts) {
        final SharedPreferences settings = context.getSharedPreferences("main_prefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putString("selectedCountryPath", countryPath);
        // commit() writes synchronously, so the stored path is on disk before the cache and alerts
        // are updated.
        editor.commit();
        
        setCountryPath(context, countryPath, updateAlerts);
        
    }
    
    /**
     * Update the cached country path and community alerts after country change.
     * Check first if the country paths really changed.
     * @param context The application context
     * @param countryPathToSet The new country path to set if it differs from the current country path.
     * @param updateAlerts Flag signalizing that a alert update will be performed after country path was set. 
     */
    private static void setCountryPath(final Context context, final String countryPathToSet, final boolean updateAlerts) {
        // After this block currentCountry always equals countryPathToSet, including null.
        if (currentCountry == null || !(currentCountry.equals(countryPathToSet))) {
            // Update the current country
            currentCountry = countryPathToSet;
        }
        
        // Runs whenever the flag is set, even if the path did not change.
        if (updateAlerts) {
            updateAlertsAfterCountryChange(context);
        }
    }
    
    /**
     * Update community alerts after country change.
     * 
     * @param context The application context
     */
    private static void updateAlertsAfterCountryChange(final Context context) {
        if (context != null) {
            try {
                // Update basic configuration
                BasicConfig.updateBasicConfig(context);
            } catch (HttpException e) {
                // A failed config update is only logged, and the ticker service is still started.
                Log.e(TAG, e.getMessage());
            }
            Intent tickerServiceIntent = new Intent(context, TickerService.class);
            tickerServiceIntent.putExtra(TickerService.TASK_TYPE, TickerService.TASK_GET_TICKER);
            context.startService(tickerServiceIntent);
        }
    }

    /**
     * Get the country name for a given path
     * @param countryPath The two char country path
     * @return The country name: The country name for the given path or if the path is invalid the name of the 'default country'
     */
    public static String getCountryName(final String countryPath) {
        if (countryPath != null) {
            final int nCountryIndex = COUNTRY_PATHS.indexOf(countryPath);
            // A null or unknown path falls back to the default name, for example "xx" gives
            // "España".
            if (nCountryIndex > -1) {
                return COUNTRY_NAMES.get(nCountryIndex);
            }
        }
        return CountryManager.DEFAULT_COUNTRY_NAME;
    }
    
    /**
     * Get the base user location for a given path or the default location if path is <b>null</b>.
     * @param countryPath The two char country path
     * @return The user location.
     */
    public static UserLocation getBaseLocationForCountry(final String countryPath) {
        if (countryPath != null) {
            final int nCountryIndex = COUNTRY_PATHS.indexOf(countryPath);
            // The path must be one of COUNTRY_PATHS. indexOf gives -1 for others, and get(-1)
            // throws IndexOutOfBoundsException.
            return COUNTRY_USER_LOCATIONS.get(nCountryIndex);
        }
        return DEFAULT_USER_LOCATION;
    }

    /**
     * Get the index of the current country
     * @param c Context
     * @return The postion of the country in the list, <b>-1</b> if no country found
     */
    public static int getSelectedCountryIndex(final Context c) {
        final String countryPath = getCountryPath(c);
        // Returns -1 when the cached path is null or not listed.
        return COUNTRY_PATHS.indexOf(countryPath);
    }
 
    /**
     * Get the country path by index
     * @param index
     */
    public static String getCountryPathForIndex(int index) {
        return COUNTRY_PATHS.get(index);
    }
    
    /**
     * Returns -1 for a null or unknown path.
     */
    public static int getCountryIndexForPath(final String countryPath) {
        return COUNTRY_PATHS.indexOf(countryPath);
    }
    
    /**
     * These four getters require the selected country to be listed. An index of -1 makes get
     * throw.
     */
    public static String getRetailerAlertExitKey(Context c) {
        return COUNTRY_RETAILER_ALERT_KEYS.get(getSelectedCountryIndex(c));
    }
    
    public static String getBannedRetailerAlertKey(Context c) {
        return COUNTRY_BANNED_RETAILER_ALERT_KEYS.get(getSelectedCountryIndex(c));
    }

    public static String getConsecutiveRetailerAlertDeniedKey(Context c) {
        return COUNTRY_CONSECUTIVE_RETAILER_ALERT_DENIED.get(getSelectedCountryIndex(c));
    }
    
    public static String getTotalAlertBan(Context c) {
        return COUNTRY_TOTAL_ALERT_BAN.get(getSelectedCountryIndex(c));
    }
    
}
