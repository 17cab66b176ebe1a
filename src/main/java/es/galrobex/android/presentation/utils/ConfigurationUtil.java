/*
 * Static helpers that keep per-install user settings and identity in shared preferences, with some
 * values also held in static fields. Most values live in the PREFS_NAME file, the installation id
 * and its version number live in PREF_INSTALL_PARAMS, and the advertising and custom-content flags
 * live in the default shared preferences. getUdid loads or creates the installation id on first
 * use and passes it to Appboy as the user id when Appboy has none. The setters cache the sector
 * filter and has-offers values in static fields, and getUserFilterSettings also fills the filter
 * cache, so the context-free getters only see what an earlier call stored.
 */
package es.galrobex.android.presentation.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.appboy.Appboy;

import es.galrobex.android.R;
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import unnamed.ToStringHelper;

public class ConfigurationUtil {
    /***********************************************************************************************
     * CONSTANTS OF THE CLASS
     **********************************************************************************************/
    public static final String PREFS_NAME = "main_prefs";

    /**
     * Read and written through the default shared preferences, not the PREFS_NAME file; an unset
     * entry reads as activated.
     */
    public static final String KEY_ADVERTISING_ACTIVATED = "advertising_activated";
    public static final String KEY_EXTERNAL_TRACKING = "externalTracking";
    public static final String KEY_EXTERNAL_TRACKING_RETAILER_ID = "retailerId";
    public static final String PREF_INSTALL_PARAMS = "PREF_INSTALL_PARAMS";
    
    public static String ONBOARDING_SHOWN = "onboarding_shown";

    /**
     * Kept only in memory: both are false until setAppboyBrochureViewTrack or setAppboySearchTrack
     * sets them, and they are not persisted.
     */
    private static boolean APPBOY_BV_TRACK, APPBOY_SEARCH_TRACK;

    /**
     * Stored together with KEY_VERSION_ID in the PREF_INSTALL_PARAMS file, not in PREFS_NAME.
     */
    public static final String KEY_INSTALLATION_ID = "KEY_INSTALLATION_ID";
    private static final String KEY_VERSION_ID = "KEY_VERSION_ID";
    public static final String PREFS_KEY_ADID = "adid";

    public static final String PREFS_KEY_SECTOR_FILTER = "sector_filter";

    private static final String PREFS_KEY_HAS_OFFER_FILTER = "has_offers_filter";

    public static final String PREFS_KEY_SECTOR_SORT = "brochure_sort";
    private static final String PREFS_KEY_REMINDER_DAYS = "memo_reminder_days";
    private static final String PREFS_KEY_SURVEY_21_DAYS_SPAN = "survey_timestamp";

    /**
     * Holds the activated state: setCustomContentFlag writes true to turn custom content on, and a
     * missing entry reads as true.
     */
    public static final String FLAG_CUSTOM_CONTENT_DEACTIVATED = "custom_content_deactivated";

    public static final String RC_APPBOY_SEARCH_TRACK = "search_appboy_track";
    public static final String RC_APPBOY_BV_TRACK = "brochure_views_appboy_track";

    public static final String SELECTED_COUNTRY_PATH = "selectedCountryPath";

    /***********************************************************************************************
     * ATTRIBUTES OF THE CLASS
     **********************************************************************************************/
    private static String sUserDeviceId;
    /**
     * Cache of the comma-separated sector filter. getUserFilterSettingsCount reads only this, so
     * it stays empty until getUserFilterSettings or setUserFilterSettings runs.
     */
    private static String mSectorFilters = "";

    /**
     * Null until setUserFilterHasOffer runs; getUserFilterHasOffers reads null as false.
     */
    private static Boolean sHasOffersFilter;
    /**
     * Stays -1 until setUserId reads the stored version, which falls back to 0 when none is
     * stored.
     */
    public static int sVersionId = -1;

    /***********************************************************************************************
     * CONSTRUCTORS
     **********************************************************************************************/
    private ConfigurationUtil(Context context) {
        initialize(context);
    }

    /***********************************************************************************************
     * INTERNAL METHODS OF THE CLASS
     **********************************************************************************************/
    private static void createUserId( SharedPreferences prefs) {
        // A random UUID becomes the installation id, and the sVersionId that setUserId already
        // read is stored beside it. apply writes asynchronously, so the static field holds the
        // value to use at once.
        sUserDeviceId = UUID.randomUUID().toString();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_INSTALLATION_ID, sUserDeviceId);
        editor.putInt(KEY_VERSION_ID, sVersionId);
        editor.apply();
    }
    
    public static String getAdid(Context context){
        // With custom content turned off, a fixed placeholder replaces the stored advertising id.
        // With it on, a missing id yields an empty string.
        return ConfigurationUtil.isCustomContentActivated(context) ?
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                        .getString(PREFS_KEY_ADID, "") : 
                "anonymized_adid";
    }

    public static String getCustomUserAgent() {
        // A fixed app prefix followed by the platform's http.agent system property.
        return ToStringHelper.startBuilder("DealsApp!/9.37(694) ")
                .append(System.getProperty("http.agent")).toString();
    }

    public static int getDefaultReminderDays(Context context) {
        // Defaults to 3 days when nothing is stored.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(PREFS_KEY_REMINDER_DAYS, 3);
    }

    public static String getDomain(Context context) {
        String countryCode = CountryUtil.getCountryCode(context);
        String domain;
        // Codes that are not listed fall to the default domain. For example, "mx" gives
        // deals-mx.example, while "es" gives deals.example.
        switch (countryCode) {
            case "cl":
                domain = "deals-cl.example";
                break;
            case "mx":
                domain = "deals-mx.example";
                break;
            case "co":
                domain = "deals-co.example";
                break;
            case "se":
                domain = "deals-se.example";
                break;
            default:
                domain = "deals.example";
                break;
        }
        return domain;
    }

    public static Date getLastSurveyDateFromPrefs(Context context) {
        // Holds the current time. It is returned only on the fallback path, after setMonth moves
        // it back; Date normalizes that, so a January date becomes December of the previous year.
        Date lastSurveyDate = new java.util.Date();
        // Must match the pattern saveLastSurveyDate writes. A parsed date has no time part, so it
        // comes back at midnight.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateString = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString
                (PREFS_KEY_SURVEY_21_DAYS_SPAN, null);
        if (!TextUtils.isEmpty(dateString)) {
            try {
                return fmt.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // No stored or unparsable date: default to one month ago
        lastSurveyDate.setMonth(lastSurveyDate.getMonth() - 1);
        return lastSurveyDate;
    }

    public static String getMacAddress(Context context) {
        // A null address is returned as it is; only a non-null one is passed to
        // getEncryptedAddress.
        String mac = NetworkManager.getDeviceMacAddress(context);
        if (mac != null){
            mac = InternalAddressParser.getEncryptedAddress(mac);
        }
        return mac;
    }

    public static int getSortOption(Context context, int defaultValue) {
        // A null context returns the caller's default without reading preferences.
        return context != null ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(PREFS_KEY_SECTOR_SORT, defaultValue) : defaultValue;
    }

    public static String getUdid(Context context) {
        // The first call loads the id from PREF_INSTALL_PARAMS, creating and storing one if it is
        // absent. Later calls reuse the static field.
        if (sUserDeviceId == null) {
            setUserId(context);
        }
    
        // Runs on every call, so an Appboy user with an empty id is switched to the installation
        // id.
        if (Appboy.getInstance(context).getCurrentUser().getUserId().isEmpty()) {
            Appboy.getInstance(context).changeUser(sUserDeviceId);
        }
    
        return sUserDeviceId;
    }

    public static boolean getUserFilterHasOffer(Context context) {
        // Unlike getUserFilterHasOffers, a missing entry or a null context reads as true here.
        return context != null ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean
                (PREFS_KEY_HAS_OFFER_FILTER, true) : true;
    }

    public static Boolean getUserFilterHasOffers() {
         // Reads only the in-memory value, never the stored preference.
         return sHasOffersFilter != null ? sHasOffersFilter : false;
    }

    public static String getUserFilterSettings(Context context) {
        // Also refreshes the mSectorFilters cache that getUserFilterSettingsCount relies on.
        mSectorFilters = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString
                (PREFS_KEY_SECTOR_FILTER, "");
        return mSectorFilters;
    }

    public static String getUserFilterSettingsCount() {
        // Example: a cached "3,7,12" gives "3", and an empty or null cache gives "all". A trailing
        // comma adds no entry, because split drops trailing empty strings.
        String result = "all";
        if (!TextUtils.isEmpty(mSectorFilters)) {
            final String[] split = mSectorFilters.split(",");
            if (split != null) {
                result = String.valueOf(split.length);
            }
        }
        return result;
    }

    /***********************************************************************************************
     * PUBLIC METHODS OF THE CLASS
     **********************************************************************************************/
    private void initialize(Context context) {
        // Loads or creates the installation id first, then fills the sector filter cache from
        // preferences.
        getUdid(context);
        getUserFilterSettings(context);
    }

    public static boolean isAdvertisingActivated(Context context) {
        // Uses the default shared preferences, separate from PREFS_NAME; an unset entry means
        // activated.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(KEY_ADVERTISING_ACTIVATED, true);
    }

    public static boolean isAppboyBrochureViewTrackEnabled() { return APPBOY_BV_TRACK; }

    public static boolean isAppboySearchTrackEnabled() { return APPBOY_SEARCH_TRACK; }

    public static boolean isCustomContentActivated(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(FLAG_CUSTOM_CONTENT_DEACTIVATED, true);
    }

    public static boolean isFeatureEnabled(Context context, int pRc) {
        boolean result = false;
        try {
            // A resource id that cannot be found yields false instead of throwing.
            result = context.getResources().getBoolean(pRc);
        } catch (Resources.NotFoundException ex) {
            // do nothing
        }
        return result;
    }

    private static void putBooleanSetting(Context context, String pkey, Boolean pValue) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(pkey, pValue);
        editor.apply();
    }

    private static void putStringSetting(Context context, String pPrefsKey, String pValue) {
        // A null context skips the write; setUserFilterSettings has already updated its cache by
        // then.
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            editor.putString(pPrefsKey, pValue);
            editor.apply();
        }
    }

    public static void saveLastSurveyDate(Date today, Context context) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Stored as yyyy-MM-dd text in the default locale, the form that
        // getLastSurveyDateFromPrefs parses.
        String dateString = fmt.format(today);
        final SharedPreferences.Editor editor = context.getSharedPreferences
                (PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(PREFS_KEY_SURVEY_21_DAYS_SPAN, dateString);
        editor.apply();
    }

    public static void sendFeedbackEmail(Context context) {
        String device = ToStringHelper.finishBuilder(
                new StringBuilder().append(Build.MANUFACTURER.toUpperCase()).append(" "), Build.MODEL, " ");
        String android = ToStringHelper.finishBuilder(ToStringHelper.startBuilder("Android "),
                Build.VERSION.RELEASE, "\n");
        String language = Locale.getDefault().getDisplayLanguage() + "\n";
        // The body holds the installation id from getUdid, which may create the id and set the
        // Appboy user. It then adds the device maker and model, the Android release, the app
        // build, the display language and a hint label for the user's own text.
        String body = ToStringHelper.startBuilder("Email ID: ").append(getUdid(context)).append("\n\n").toString()
                + device + android + "App 694 " + language;

        body += "\n\n" + context.getString(R.string.newStoreAdditionalInformationhint) + ": ";
        Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a bare mailto: URI offers only email apps; the recipient is passed in
        // EXTRA_EMAIL instead.
        feedbackIntent.setData(Uri.parse("mailto:"));
        feedbackIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"android@deals.example"});
        feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.opinion_subject));
        feedbackIntent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(feedbackIntent, context.getString(R.string.opinion_title)));
    }

    public static void setAdvertisingActivated(Context context, boolean activated) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        settings.edit().putBoolean(KEY_ADVERTISING_ACTIVATED, activated).apply();
    }

    public static void setAppboyBrochureViewTrack(boolean active) { APPBOY_BV_TRACK = active; }

    public static void setAppboySearchTrack(boolean active) { APPBOY_SEARCH_TRACK = active; }

    public static void setCustomContentFlag(Context context, boolean activated) {
        // Turning custom content off wipes Appboy's stored data and disables the SDK before the
        // flag is saved. Turning it on only re-enables the SDK.
        if (!activated) {
            Appboy.wipeData(context);
            Appboy.disableSdk(context);
        } else {
            Appboy.enableSdk(context);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(FLAG_CUSTOM_CONTENT_DEACTIVATED, activated).apply();
    }
    
    public static void setDefaultReminderDays(Context context, int days) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(PREFS_KEY_REMINDER_DAYS, days);
        editor.apply();
    }

    public static void setSortOption(Context context, int sortOption) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE).edit();
        editor.putInt(PREFS_KEY_SECTOR_SORT, sortOption);
        editor.apply();
    }

    public static void setUserFilterHasOffer(Context context, Boolean pHasOffer) {
        // The cache is set first, so getUserFilterHasOffers sees the new value at once, even
        // though apply writes later.
        sHasOffersFilter = pHasOffer;
        putBooleanSetting(context, PREFS_KEY_HAS_OFFER_FILTER, pHasOffer);
    }

    public static void setUserFilterSettings(Context context, String pFilters) {
        mSectorFilters = pFilters;
        putStringSetting(context, PREFS_KEY_SECTOR_FILTER, pFilters);
    }

    private static void setUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_INSTALL_PARAMS,
                Context.MODE_PRIVATE);
        // Reads PREF_INSTALL_PARAMS, a separate file from PREFS_NAME.
        sUserDeviceId = prefs.getString(KEY_INSTALLATION_ID, null);
        // Read before createUserId runs, so that method writes back the same version, or 0 if none
        // was stored.
        sVersionId = prefs.getInt(KEY_VERSION_ID, 0);
        if (sUserDeviceId == null) {
            createUserId( prefs);
        }
    }

}
