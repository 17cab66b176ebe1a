/*
 * Keeps the app's settings in one shared instance over three stores: the private "main_prefs" file
 * holds filters, sorting, rating, survey and background flags; a separate install-params file
 * holds the installation id and version id; the default shared preferences hold the user-facing
 * switches. getInstance builds the instance on its first call, and the constructor runs
 * initialize. initialize reads the package version into the static version strings, loads or
 * creates the installation id, caches the sector filter, and brings C2DM registration in line with
 * the notification switch. mSectorFilters is refreshed by initialize and by its getter and setter,
 * while sHasOffersFilter changes only through its setter.
 */
package de.zenrorix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;

import com.google.android.c2dm.C2DMessaging;

import de.zenrorix.android.helper.Helper;
import de.zenrorix.android.lib.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class Settings {
	private static final String TAG = "Settings";
	
	public static final int VERSION_GALROBEX_MARKET = 300;
	
	/**
	 * Name of the private preferences file that most getters and setters here use; the
	 * installation id and version id live in PREF_INSTALL_PARAMS instead.
	 */
	public final static String PREFS_NAME = "main_prefs";
	private static final String PREF_INSTALL_PARAMS = "PREF_INSTALL_PARAMS";
	private static final String KEY_INSTALLATION_ID = "KEY_INSTALLATION_ID";
	private static final String KEY_VERSION_ID = "KEY_VERSION_ID";
	private final static String PREFS_KEY_HAS_OFFER_FILTER = "has_offers_filter";
	private final static String PREFS_KEY_WAS_IN_BACKGROUND = "wasInBackground";
	private static final String PREFS_KEY_REMINDER_DAYS = "memo_reminder_days";

	/**
	 * KEY_COUNT holds the running start count that showRatingDialog checks against
	 * RATING_START_AMOUNT as a modulus.
	 */
	private static final String KEY_COUNT = "rating_start_count";
    private static final String KEY_RATING_ENABLED = "rating_enabled";
    private static final int RATING_START_AMOUNT = 10;
    
	public final static String PREFS_KEY_SECTOR_FILTER = "sector_filter";
	public final static String PREFS_KEY_SECTOR_SORT = "brochure_sort";
	public final static String SELECTED_COUNTRY_PATH = "selectedCountryPath";	
	
	public final static String USER_LOCATION_INIT = "userLocationInit";
	
	/**
	 * Stays -1 until initSession loads it from the install-params file, where
	 * R.integer.app_version is the fallback; isVersion compares against it.
	 */
	public int sVersionId = -1;

	private String sInstallationId;
	private String mSectorFilters = "";
	/**
	 * Stays null until setUserFilterHasOffer runs, and getUserFilterHasOffers reports false while
	 * it is null.
	 */
	private Boolean sHasOffersFilter;
	
	/**
	 * These are static and shared with getCustomUserAgent; they stay "?" until initialize reads
	 * the package info, and they return to "?" when the package is not found.
	 */
	public static String sVersionNumberName = "?";
	public static String sVersionNumberCode = "?";

	/**
	 * Cached C2DM id, filled by initCloudRegistrationId or setRegistrationId;
	 * checkCloudRegistration decides what to do from its length.
	 */
	private String sRegistrationId = "";

	private final static String PREFS_KEY_SHOW_CURRENT_LOCATION = "showCurrentLocation";
	
	/**
	 * featureId must be a boolean resource id such as R.bool.feature_memo, and the value is read
	 * from resources on every call.
	 */
	public static boolean isFeatureEnabled(Context c, int featureId) {
		boolean bEnabled = false;
		boolean valueOrNull = false;
		try {
			valueOrNull = c.getResources().getBoolean(featureId);
			bEnabled = valueOrNull;
		} catch (Resources.NotFoundException e) {
			// a feature without a resource counts as disabled
		}
		return bEnabled;
	}
	
	
	/**
	 * Created lazily by getInstance and then reused for the rest of the process.
	 */
	private static Settings sInstance;

	private Settings(Context application) {
			initialize(application);
	}

	/**
	 * Synchronized so that two threads cannot both see null and build two instances. Only the
	 * Context of the first call reaches initialize; later arguments are ignored.
	 */
	public static synchronized Settings getInstance(Context app) {
		if (Settings.sInstance == null) {
			Settings.sInstance = new Settings(app);
		}

		return Settings.sInstance;
	}

	/**
	 * The version strings are set first, so any user agent built afterwards carries them.
	 * getInstallationId then fills sInstallationId and sVersionId. The C2DM check gets the
	 * application context.
	 */
	public void initialize(Context context) {
		try {
			sVersionNumberName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			// getPackageInfo is queried a second time for the code, and a NameNotFoundException
			// from either call resets both strings to "?".
			sVersionNumberCode = Integer.toString(context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			sVersionNumberName = "?";
			sVersionNumberCode = "?";
		}

		Helper.getNewDateFormat(2).setTimeZone(TimeZone.getTimeZone("Europe/Zurich"));
		
		// The return values are discarded; these calls only fill the cached fields.
		getInstallationId(context);
		getUserFilterSettings(context);
		checkCloudRegistration(context.getApplicationContext());
	}

	/**
	 * Updates the cache and storage together, so the no-argument getter and the count agree with
	 * what is stored. A null context skips only the write, because putStringSetting checks for it.
	 */
	public void setUserFilterSettings(Context context, String sectorFilterList) {	
		mSectorFilters = sectorFilterList;
		putStringSetting(context, PREFS_KEY_SECTOR_FILTER, sectorFilterList);
	}
	
	/**
	 * Reloads the value from storage and overwrites the cache. When nothing was stored the result
	 * is an empty string, which getUserFilterSettingsCount reports as "all".
	 */
	public String getUserFilterSettings(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		mSectorFilters = settings.getString(PREFS_KEY_SECTOR_FILTER, "");	 
		return mSectorFilters;
	}
	
	/**
	 * Loads or creates the id once; later calls return the cached value without touching
	 * preferences.
	 */
	public String getInstallationId(Context context) {
		if (sInstallationId == null)
		{
			initSession(context);
		}
			
		return sInstallationId;
	}
	
	public String getUserFilterSettings() {
		return mSectorFilters;
	}
	
	/**
	 * Counts comma-separated entries: "3,7,12" gives "3", and an empty or null filter gives "all".
	 * String.split drops trailing empty pieces, so "3,7," gives "2".
	 */
	public String getUserFilterSettingsCount() {
		String bCatString = "all";
		if (!TextUtils.isEmpty(mSectorFilters)) {
			String[] bCatArray = mSectorFilters.split(",");
			if (bCatArray != null) {
				bCatString = String.valueOf(bCatArray.length);
			}
		}
		return bCatString;
	}
		
	/**
	 * Reads the id fresh from C2DMessaging instead of the cached sRegistrationId, and returns
	 * "0000" in place of an empty id.
	 */
	public String getRegistrationId(Context context) {
		String registrationId = C2DMessaging.getRegistrationId(context);
		
		if (registrationId.length() == 0) {
			registrationId = "0000";
		}		
		
		return registrationId;
	}
	
	/**
	 * Passes the device MAC address from NetworkManager through InternalAddressParser.parseAddress
	 * and returns the parsed result.
	 */
	public String getInternalAddressId(Context c) {
		String m = NetworkManager.getDeviceMacAddress(c);
		m = InternalAddressParser.parseAddress(m);
		return m;
	}
	
	private String initCloudRegistrationId(Context context) {
		sRegistrationId = C2DMessaging.getRegistrationId(context);
		return sRegistrationId;
	}
	
	/**
	 * Runs only on API level 8 and up, and compares the notification switch with whether an id is
	 * present. When the switch is on and there is no id, it registers with the sender_id string;
	 * when the switch is off and an id is present, it unregisters; matching states do nothing.
	 * Neither branch updates sRegistrationId, which setRegistrationId sets.
	 */
	public void checkCloudRegistration(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			initCloudRegistrationId(context);
			boolean prefIsCloudActivated = isCloudActivated(context);
			boolean c2dmIsRegistered = sRegistrationId.length() != 0 ? true : false;
			if (prefIsCloudActivated && !c2dmIsRegistered) {
				if (sRegistrationId.length() == 0) {
					final String senderId = context.getString(R.string.sender_id);
					C2DMessaging.registerInBackground(context, senderId);
				}
			} else if (!prefIsCloudActivated && c2dmIsRegistered) {
				C2DMessaging.unregisterInBackground(context);
			}
		}
	}
	
	/**
	 * Defaults to on when the key was never stored, so on a first start without an id,
	 * checkCloudRegistration registers.
	 */
	public boolean isCloudActivated(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notification_activated", true);
	}
	
	/**
	 * Each of these switches reads the default preferences and counts as on when it was never
	 * stored.
	 */
	public boolean isRecommendationActivated(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("recommendation_activated", true);
	}
	
	public boolean isAdvertisingActivated(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("advertising_activated", true);
	}
	
	public boolean isGeofencingActivated(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("geofencing_activated", true);
	}
	
	/**
	 * Writes to the same default preferences that isCloudActivated reads. It does not call
	 * checkCloudRegistration, so registration follows the new value only on the next check.
	 */
	public void setCloudActivated(Context context, boolean isActivated) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("notification_activated", isActivated);
		editor.commit();
	}
	
	public void setRecommendationActivated(Context context, boolean isActivated) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("recommendation_activated", isActivated);
		editor.commit();
	}
	
	/**
	 * Skips the write without error when context is null; putBooleanSetting makes no such check.
	 */
	private void putStringSetting(Context context, String key, String value){
		if(context!=null){
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}
	
	private void putBooleanSetting(Context context, String key, Boolean value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	public void setRegistrationId(String id) {
		sRegistrationId = id;
	}
	
	/**
	 * Reads storage directly with a default of true, unlike getUserFilterHasOffers, which reads
	 * the cache with a default of false. A null context also yields true.
	 */
	public boolean getUserFilterHasOffer(Context context) {
		if (context != null){
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			
			return settings.getBoolean(PREFS_KEY_HAS_OFFER_FILTER, true);
		}
		return true;
	}
	
	public void setUserFilterHasOffer(Context context, Boolean value ) {
		sHasOffersFilter = value;
		putBooleanSetting(context,PREFS_KEY_HAS_OFFER_FILTER,value);
	}
	
	/**
	 * Reflects the last setUserFilterHasOffer call in this process, not the stored value.
	 */
	public Boolean getUserFilterHasOffers(){
		return sHasOffersFilter != null? sHasOffersFilter.booleanValue():false;
	}

    // Rating is only enabled for installs from Google Play; then it is offered on every tenth start.
    public boolean showRatingDialog(final Context context) {
    	// The first call only decides and stores whether rating is enabled, based on the installer
    	// package name, and returns false. When rating is enabled, each later call raises the
    	// stored count and returns true at 10, 20, 30 and so on. A null installer name stores
    	// false.
    	boolean bShowRating = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (!sharedPreferences.contains(KEY_RATING_ENABLED)) {
            PackageManager packageManager = context.getPackageManager();
            String bIsp = packageManager.getInstallerPackageName(context.getPackageName());

            boolean bHasVisibleRating = false;
            if (bIsp != null) {
                if (bIsp.contentEquals("com.google.android.feedback") 
                    || bIsp.contentEquals("com.android.vending")) {
                    bHasVisibleRating = true;
                }
            }
            // Stored once, so contains() is true from then on and the installer is not checked
            // again. disableRatingDialog writes false under the same key, which skips this branch
            // as well.
            sharedPreferences.edit().putBoolean(KEY_RATING_ENABLED, bHasVisibleRating).commit();
        } else {
            boolean bRatingEnabled = sharedPreferences.getBoolean(KEY_RATING_ENABLED, false);
            if (bRatingEnabled) {                
                int bValue = sharedPreferences.getInt(KEY_COUNT, 0);
                bValue++;
                // The count is saved before the test, so it keeps rising across starts and is
                // never reset here.
                sharedPreferences.edit().putInt(KEY_COUNT, bValue).commit();
                if ((bValue % RATING_START_AMOUNT) == 0) {
                	bShowRating = true;
                }
            }
        }
        return bShowRating;
    }    
    
    public void disableRatingDialog(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(KEY_RATING_ENABLED, false).commit();
    }
	
	/**
	 * Static check against the install-params file that never creates an id; it returns true once
	 * initSession has committed one.
	 */
	public static boolean hasInstallationId(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_INSTALL_PARAMS,
				Context.MODE_PRIVATE);
		String sessionID = settings.getString(KEY_INSTALLATION_ID, null);
		return sessionID != null;
	}
	
	/**
	 * A missing installation id is replaced by a random UUID and reported as a new session. Both
	 * values are written back on every load, so R.integer.app_version supplies the version id only
	 * on the first run and is ignored afterwards, even when that resource changes.
	 */
	private boolean initSession(Context context) {
		boolean isNewSession = false;
		if (sInstallationId == null) {
			SharedPreferences settings = context.getSharedPreferences(PREF_INSTALL_PARAMS,
					Context.MODE_PRIVATE);
			sInstallationId = settings.getString(KEY_INSTALLATION_ID, null);
			
			sVersionId = settings.getInt(KEY_VERSION_ID, context.getResources().getInteger(R.integer.app_version));
			
			if (sInstallationId == null) {
				sInstallationId = UUID.randomUUID().toString();
				isNewSession = true;
			}
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(KEY_INSTALLATION_ID, sInstallationId);
			editor.putInt(KEY_VERSION_ID, sVersionId);
			editor.commit();
			
		}
		
		return isNewSession;
	}
	
	/**
	 * Chooses between the tablet key and the phone key from the isTablet flag.
	 */
	public String getFluryApiKey(boolean isTablet) {
		return isTablet ? FLURRY_APIKEY_GALROBEX_MARKET_TABLET : FLURRY_APIKEY_GALROBEX_MARKET;
	}
	
	private final static String FLURRY_APIKEY_GALROBEX_MARKET = "YOUR_FLURRY_API_KEY";
	private final static String FLURRY_APIKEY_GALROBEX_MARKET_TABLET = "YOUR_FLURRY_API_KEY_TABLET";
	
	 /**
	  * Returns the package name, not a display label.
	  */
	 public String getAppName(Context context) {
		  return context.getPackageName();
	  }
	 
	/**
	 * getSortOption reads this index back under the same key and returns the caller's default
	 * until an index has been stored.
	 */
	public void setSortOption(Context context, int optionIndex) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PREFS_KEY_SECTOR_SORT, optionIndex);
		editor.commit();
	}
	
	public int getSortOption(Context context, int defaultSortIndex){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt(PREFS_KEY_SECTOR_SORT, defaultSortIndex);
	}
	
    public void setDefaultReminderDays(final Context context, final int reminderDays) {
        final SharedPreferences settings = context.getSharedPreferences(Settings.PREFS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putInt(Settings.PREFS_KEY_REMINDER_DAYS, reminderDays);
        editor.commit();
    }

    /**
     * Shares PREFS_KEY_REMINDER_DAYS with setDefaultReminderDays and returns 3 when nothing was
     * stored.
     */
    public int getDefaultReminderDays(final Context context) {
        final SharedPreferences settings = context.getSharedPreferences(Settings.PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(Settings.PREFS_KEY_REMINDER_DAYS, 3);
    }
    
	/**
	 * sVersionId stays -1 until getInstallationId or initialize has run, so any real code gives
	 * false before then.
	 */
	public boolean isVersion(int code) {
		return (code == sVersionId);
	}

	private final static String ZENRORIX_HTTP_USER_AGENT = "zenroRix Navigator/Android";
	/**
	 * Produces text such as "zenroRix Navigator/Android(;version/1.0;model/X;sdk/8;lang/English)".
	 * The language name is given in the default locale.
	 */
	public String getUserAgent() {
		final StringBuilder userAgent = new StringBuilder(ZENRORIX_HTTP_USER_AGENT);
		userAgent.append("(");
		userAgent.append(";version/" + sVersionNumberName);
		// The model and SDK parts are left out when null; Build.VERSION.SDK is the SDK level as a
		// string.
		if (Build.MODEL != null) {
			userAgent.append(";model/" + Build.MODEL);
		}
		if (Build.VERSION.SDK != null) {
			userAgent.append(";sdk/" + Build.VERSION.SDK);
		}
		userAgent.append(";lang/" + Locale.getDefault().getDisplayLanguage());
		userAgent.append(")");
		return userAgent.toString();
	}
	
	public void showFeaturInfo(Context context) {
	}	
    
  
    /**
     * Walks the menu from the last item to the first and hides every item whose title matches the
     * header_memo string, ignoring case, when feature_memo is off. Items are only hidden, never
     * removed or shown again.
     */
    public void onlyShowEnabledFeaturesInMenu(Context context, MenuInflater inflater, Menu menu) {
    	int count = menu.size();
    	for (int i = count - 1; i >= 0; i--) {
    		String title = (String) menu.getItem(i).getTitle();
    		if (title.toString().equalsIgnoreCase(context.getString(R.string.header_memo))) {
    			if (!(isFeatureEnabled(context , R.bool.feature_memo))) {
    				menu.getItem(i).setVisible(false);
    			}
    		}
    	}
    }

	
    private final static String PREFS_KEY_SURVEY_21_DAYS_SPAN = "survey_timestamp";
	
	// Without a stored date, one month ago is returned.
	public static Date getLastSurveyDateFromPrefs(Context context){
		Date d = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String s = settings.getString(PREFS_KEY_SURVEY_21_DAYS_SPAN, null);
		
		// A stored value has day precision and is parsed in the default time zone, so the result
		// is local midnight. A value that cannot be parsed is logged and the one-month fallback is
		// used.
		if(!(TextUtils.isEmpty(s))) {
			try {
				d= df.parse(s);
				return d;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// setMonth rolls over: January becomes December of the year before, and March 31 becomes
		// Feb 31, which turns into March 3 (or March 2 in a leap year).
		d.setMonth(d.getMonth()-1);
		return d;
	}
	
	/**
	 * Stores only the date part in the default time zone, in the same pattern that
	 * getLastSurveyDateFromPrefs parses.
	 */
	public static void saveLastSurveyDate(Date d, Context context){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");	
		String s = df.format(d);
	
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREFS_KEY_SURVEY_21_DAYS_SPAN, s);
		editor.commit();
	}
	
	public static long getLastSurveyTime(Context context){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getLong("",System.currentTimeMillis()-(84000));
	}
	
	/**
	 * Stores System.currentTimeMillis() under the same key that getLastSurveyTime reads.
	 */
	public static void saveLastSurveyTime(Context context){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("",System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * Read from the default preferences and counted as on when never stored.
	 */
	public static boolean isAGOFActivated(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("agof_Activated", true);
	}
	
	public static void setisInBackground(Context context, Boolean isInBackground) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREFS_KEY_WAS_IN_BACKGROUND, isInBackground);
		editor.commit();
	}
	
	/**
	 * Reports true until a value has been written, so the first read after install counts as
	 * having been in the background.
	 */
	public static boolean isInBackground(Context c) {
		return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(PREFS_KEY_WAS_IN_BACKGROUND, true);
	}
	
	/**
	 * Unlike the filters, this flag lives in the default preferences, and
	 * getBooleanShowCurrentLocation defaults it to true.
	 */
	public void setBooleanShowCurrentLocation(Context ctx, boolean showCurrentLocation) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREFS_KEY_SHOW_CURRENT_LOCATION, showCurrentLocation);
		editor.commit();
	}
	
	public Boolean getBooleanShowCurrentLocation(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(PREFS_KEY_SHOW_CURRENT_LOCATION, true);
	}

	/**
	 * Static, so it uses whatever version strings are set. These stay "?" until an instance has
	 * been initialized. Example: "Galrobex!/2.1(210) " followed by the http.agent property.
	 */
	public static String getCustomUserAgent() {
		String versionName = Settings.sVersionNumberName;
		String versionCode = Settings.sVersionNumberCode;
		String userAgentCustom = "Galrobex!/" + versionName + "(" + versionCode + ") ";
		// If the property is unset, getProperty returns null and string concatenation appends the
		// text "null".
		userAgentCustom = userAgentCustom + System.getProperty("http.agent");
		return userAgentCustom;
	}

}
