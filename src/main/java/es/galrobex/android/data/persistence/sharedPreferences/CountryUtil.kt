package es.galrobex.android.data.persistence.sharedPreferences

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.appboy.Appboy

import es.galrobex.android.R
import es.galrobex.android.data.service.FavouriteService
import es.galrobex.android.domain.entities.UserLocation
import es.galrobex.android.domain.exceptions.HttpException
import es.galrobex.android.presentation.utils.BasicConfig
import es.galrobex.android.presentation.utils.ConfigurationUtil

import java.util.Locale

import kotlin.jvm.JvmStatic

/**
 * Class that follows the singleton pattern, provide common methods for working with diverse countries
 */
object CountryUtil {

  // Code of each country
  const val SPAIN_CODE = "es"
  const val MEXICO_CODE = "mx"
  const val CHILE_CODE = "cl"
  const val COLOMBIA_CODE = "co"
  const val SWEDEN_CODE = "se"
  const val SWEDEN_EQUIVALENT_CODE = "sv"

  private const val TAG = "CountryManager"

  // The different drawable flags for each country
  private const val COUNTRY_FLAG_DRAWABLE_ID_SPAIN = R.drawable.img_country_flag_spain
  private const val COUNTRY_FLAG_DRAWABLE_ID_MEXICO = R.drawable.img_country_flag_mexico
  private const val COUNTRY_FLAG_DRAWABLE_ID_CHILE = R.drawable.img_country_flag_chile
  private const val COUNTRY_FLAG_DRAWABLE_ID_COLOMBIA = R.drawable.img_country_flag_colombia
  private const val COUNTRY_FLAG_DRAWABLE_ID_SWEDEN = R.drawable.img_country_flag_sweden

  // The different string resources for each country
  private const val COUNTRY_NAME_STRING_ID_SPAIN = R.string.country_name_spain
  private const val COUNTRY_NAME_STRING_ID_MEXICO = R.string.country_name_mexico
  private const val COUNTRY_NAME_STRING_ID_CHILE = R.string.country_name_chile
  private const val COUNTRY_NAME_STRING_ID_COLOMBIA = R.string.country_name_colombia
  private const val COUNTRY_NAME_STRING_ID_SWEDEN = R.string.country_name_sweden

  // Key for each country at the basic config
  private const val BANNED_RETAILER_KEY_SPAIN = "banned_retailer_alert_exit_list_es"
  private const val BANNED_RETAILER_KEY_MEXICO = "banned_retailer_alert_exit_list_mx"
  private const val BANNED_RETAILER_KEY_CHILE = "banned_retailer_alert_exit_list_cl"
  private const val BANNED_RETAILER_KEY_COLOMBIA = "banned_retailer_alert_exit_list_co"
  /**
   * Unlike the server URL, this key uses the equivalent code "sv" rather than "se".
   */
  private const val BANNED_RETAILER_KEY_SWEDEN = "banned_retailer_alert_exit_list_sv"

  private const val BASIC_CONFIG_URL_SPAIN = "https://mobile.shop-es.example/api/v1/basicConfiguration"
  private const val BASIC_CONFIG_URL_MEXICO = "https://mobile.shop-mx.example/api/v1/basicConfiguration"
  private const val BASIC_CONFIG_URL_CHILE = "https://mobile.shop-cl.example/api/v1/basicConfiguration"
  private const val BASIC_CONFIG_URL_COLOMBIA = "https://mobile.shop-co.example/api/v1/basicConfiguration"
  private const val BASIC_CONFIG_URL_SWEDEN = "https://mobile.shop-se.example/api/v1/basicConfiguration"

  // The cached country code value
  private var currentCountry: String? = null

  // The default selected country
  private val defaultCountryCode = COUNTRY.SPAIN.countryCode
  /**
   * SPAIN is the fallback for unknown or empty codes in the name, location, alert key and server
   * URL lookups.
   */
  private val DEFAULT_COUNTRY_NAME = COUNTRY.SPAIN.countryName
  private val DEFAULT_USER_LOCATION = COUNTRY.SPAIN.baseLocation

  /**
   * Entries are matched by countryCode or equivalentCountryCode, so both must be unique across
   * entries. Declaration order sets the list index: SPAIN is 0 and SWEDEN is 4.
   */
  enum class COUNTRY(val countryCode: String,
                     val equivalentCountryCode: String,
                     @StringRes val countryName: Int,
                     @DrawableRes val countryFlag: Int,
                     val baseLocation: UserLocation,
                     val serverUrl: String,
                     val bannedRetailerAlertKeys: String,
                     val isBonial: Boolean,
                     val isLatam: Boolean) {
    SPAIN(SPAIN_CODE, SPAIN_CODE, COUNTRY_NAME_STRING_ID_SPAIN,
          COUNTRY_FLAG_DRAWABLE_ID_SPAIN, UserLocation("Madrid", 40.41685, -3.7032), BASIC_CONFIG_URL_SPAIN,
          BANNED_RETAILER_KEY_SPAIN, false, false),
    MEXICO(MEXICO_CODE, MEXICO_CODE, COUNTRY_NAME_STRING_ID_MEXICO,
           COUNTRY_FLAG_DRAWABLE_ID_MEXICO, UserLocation("Ciudad de México", 19.432437, -99.177524), BASIC_CONFIG_URL_MEXICO,
           BANNED_RETAILER_KEY_MEXICO, false, true),
    CHILE(CHILE_CODE, CHILE_CODE, COUNTRY_NAME_STRING_ID_CHILE,
          COUNTRY_FLAG_DRAWABLE_ID_CHILE, UserLocation("Santiago de Chile", -33.469120, -70.641997), BASIC_CONFIG_URL_CHILE,
          BANNED_RETAILER_KEY_CHILE, false, true),
    COLOMBIA(COLOMBIA_CODE, COLOMBIA_CODE, COUNTRY_NAME_STRING_ID_COLOMBIA,
             COUNTRY_FLAG_DRAWABLE_ID_COLOMBIA, UserLocation("Bogotá", 4.598056, -74.075833), BASIC_CONFIG_URL_COLOMBIA,
             BANNED_RETAILER_KEY_COLOMBIA, false, true),
    /**
     * The only entry whose equivalent code differs from its code, and the only Bonial one.
     */
    SWEDEN(SWEDEN_CODE, SWEDEN_EQUIVALENT_CODE, COUNTRY_NAME_STRING_ID_SWEDEN,
           COUNTRY_FLAG_DRAWABLE_ID_SWEDEN, UserLocation("Stockholm", 59.329323, 18.068581),
           BASIC_CONFIG_URL_SWEDEN, BANNED_RETAILER_KEY_SWEDEN, true, false)
  }

  /**
   * Obtain the current alert key associated to the selected country
   * @return String - The current alert key
   */
  @JvmStatic
  fun getBannedRetailerAlertKey(activity: Context): String {
    val country = getCountryCode(activity)
    var countrySelected: COUNTRY? = null
    for (countryValue: COUNTRY in COUNTRY.values()) {
      val currentCountryCode = translateCountryCode(country)
      // A country matches either by its code ("se") or by its stored form ("sv"), so the value can
      // come from getCountryCode or getCountryPath.
      if (country == countryValue.countryCode || countryValue.equivalentCountryCode == currentCountryCode) {
        countrySelected = countryValue
        break
      }
    }
    return countrySelected?.bannedRetailerAlertKeys ?: COUNTRY.SPAIN.bannedRetailerAlertKeys
  }

  /**
   * Obtain the basic user location associated to the selected country
   * @return UserLocation - A simple base location object
   */
  @JvmStatic
  fun getBaseLocationForCountry(context: Context): UserLocation {
    val country = getCountryPath(context)
    // An empty path skips the lookup and gives the Madrid location.
    return if (!TextUtils.isEmpty(country)) {
      var countrySelected: COUNTRY? = null
      val currentCountryCode = translateCountryCode(country)
      for (countryValue: COUNTRY in COUNTRY.values()) {
        if (country == countryValue.countryCode || countryValue.equivalentCountryCode == currentCountryCode) {
          countrySelected = countryValue
          break
        }
      }
      countrySelected?.baseLocation ?: DEFAULT_USER_LOCATION
    } else {
      DEFAULT_USER_LOCATION
    }
  }

  /**
   * Method that returns the country code for the cached or stored country path
   * @return String - The country code
   */
  @JvmStatic
  fun getCountryCode(context: Context?): String {
    // Returns the code form, so a cached Sweden path "sv" is returned as "se".
    return if (currentCountry != null) {
      translateCountryPath(currentCountry!!)
    } else {
      if (context != null) currentCountry = getCountryPathFromPreferences(context)
      // If nothing is cached and context is null, currentCountry is still null here and this
      // throws NullPointerException.
      translateCountryPath(currentCountry!!)
    }
  }

  /**
   * Method that returns the country code associated by the list position
   * @param position the country item position
   * @return String - The country code
   */
  @JvmStatic
  fun getCountryCodeByIndex(position: Int): String {
    // The position follows enum order. An index outside 0..4 throws
    // ArrayIndexOutOfBoundsException.
    return COUNTRY.values()[position].countryCode
  }

  /**
   * Method that returns the country code associated to a country name
   * @param countryName the country name
   * @return String - The country code
   */
  @JvmStatic
  fun getCountryCodeFromTranslation(context: Context, countryName: String): String {
    var country: COUNTRY? = null
    for (item: COUNTRY in COUNTRY.values()) {
      // The comparison is against the localized name in the current locale. A name from another
      // language finds no match, and the result is "".
      if (countryName == context.getString(item.countryName)) {
        country = item
        break
      }
    }
    return country?.countryCode ?: ""
  }

  /**
   * Obtain the index in the list for a certain country path
   * @param countryPath The country path
   * @return Int - The value of the index
   */
  @JvmStatic
  fun getCountryIndexForPath(countryPath: String): Int {
    // An unknown path falls back to index 0, which is SPAIN.
    var countryIndex = -1
    val default = 0
    val countries = COUNTRY.values()
    for (index: Int in countries.indices) {
      val currentCountryCode = translateCountryCode(countryPath)
      if ((countryPath == countries[index].countryCode || countries[index].equivalentCountryCode == currentCountryCode)) {
        countryIndex = index
        break
      }
    }
    return if (countryIndex != -1) countryIndex else default
  }


  /**
   * Get the name of the country for a certain country code
   * @param countryCode the country code
   * @return String - The name of the country
   */
  @JvmStatic
  fun getCountryName(context: Context, countryCode: String): String {
    // An empty code skips the lookup and gives the Spain name.
    return if (!TextUtils.isEmpty(countryCode)) {
      var countrySelected: COUNTRY? = null
      val currentCountryCode = translateCountryCode(countryCode)
      for (country: COUNTRY in COUNTRY.values()) {
        if (countryCode == country.countryCode || country.equivalentCountryCode == currentCountryCode) {
          countrySelected = country
          break
        }
      }
      context.getString(if (countrySelected != null) countrySelected.countryName else DEFAULT_COUNTRY_NAME)
    } else {
      context.getString(DEFAULT_COUNTRY_NAME)
    }
  }

  /**
   * Method that returns the current country path, loading it from the preferences if it is not cached
   * @return String - The country path
   */
  @JvmStatic
  fun getCountryPath(context: Context?): String {
    if (currentCountry != null) {
      return currentCountry!!
    } else {
      if (context != null) currentCountry = getCountryPathFromPreferences(context)
      // Same rule as getCountryCode: with no cache and a null context, this throws
      // NullPointerException.
      return currentCountry!!
    }
  }

  /**
   * Method that returns the current country path from the preferences
   * @return String - The country path
   */
  private fun getCountryPathFromPreferences(context: Context): String {
    // The Spain code is passed as the default, so getString returns a non-null value. The value is
    // then lowercased with the device locale.
    val countrySelected = context.getSharedPreferences("main_prefs", Context.MODE_PRIVATE)
      .getString("selectedCountryPath", defaultCountryCode)!!
    return countrySelected.lowercase(Locale.getDefault())
  }

  /**
   * Get the country flag representation for the specified country name
   * @param countryName the country name
   * @return Int - The country flag resource id
   */
  @JvmStatic
  fun getFlagFromTranslation(context: Context, countryName: String): Int {
    var countrySelected: COUNTRY? = null
    for (item: COUNTRY in COUNTRY.values()) {
      if (countryName == context.getString(item.countryName)) {
        countrySelected = item
        break
      }
    }
    // 0 means no flag matched. It is not a valid drawable id.
    return countrySelected?.countryFlag ?: 0
  }

  /**
   * Obtain the index of the current selected country
   * @return Int - The current country index
   */
  @JvmStatic
  fun getSelectedCountryIndex(activity: Context): Int {
    // This reads preferences directly and skips the cache, so it reflects the last stored value.
    val currentCountry = getCountryPathFromPreferences(activity)
    val default = 0
    var countryIndex = -1
    val countries = COUNTRY.values()
    for (index: Int in countries.indices) {
      val currentCountryCode = translateCountryCode(currentCountry)
      if (currentCountry == countries[index].countryCode || countries[index].equivalentCountryCode == currentCountryCode) {
        countryIndex = index
        break
      }
    }
    return if (countryIndex != -1) countryIndex else default
  }

  /**
   * Obtain the api server url for the given country code
   * @return String - The api server url
   */
  @JvmStatic
  fun getServerFromPath(countryCode: String): String {
    var countrySelected: COUNTRY? = null
    for (item: COUNTRY in COUNTRY.values()) {
      val currentCountryCode = translateCountryCode(countryCode)
      if (item.countryCode == countryCode || item.equivalentCountryCode == currentCountryCode) {
        countrySelected = item
        break
      }
    }
    // An unknown code falls back to the Spain server URL.
    return countrySelected?.serverUrl ?: COUNTRY.SPAIN.serverUrl
  }

  /**
   * Method that takes a country code and returns whether that country has the isBonial flag set
   * @param countryCode The country code
   * @return Boolean - The isBonial flag of the country
   */
  @JvmStatic
  fun isBonialCountry(countryCode: String): Boolean {
    var country: COUNTRY? = null
    for (item: COUNTRY in COUNTRY.values()) {
      val currentCountryCode = translateCountryCode(countryCode)
      if (item.countryCode == countryCode || item.equivalentCountryCode == currentCountryCode) {
        country = item
        break
      }
    }
    // An unknown code counts as not Bonial.
    return country?.isBonial ?: false
  }

  /**
   * Method that takes the current country and returns whether that country has the isBonial flag set
   * @return Boolean - The isBonial flag of the current country
   */
  @JvmStatic
  fun isBonialCurrentCountry(context: Context): Boolean {
    val currentCountry = getCountryPath(context)
    var country: COUNTRY? = null
    for (item: COUNTRY in COUNTRY.values()) {
      val currentCountryCode = translateCountryCode(currentCountry)
      if (item.countryCode == currentCountry || item.equivalentCountryCode == currentCountryCode) {
        country = item
        break
      }
    }
    return country?.isBonial ?: false
  }

  /**
   * Method that returns if the current country is passed as parameter
   * @param context App Context
   * @param path Country path
   * @return Boolean - Current country
   */
  @JvmStatic
  fun isCurrentCountry(path: String, context: Context): Boolean {
    // Fills the cache as a side effect when it was empty.
    currentCountry = if (currentCountry == null) getCountryPath(context) else currentCountry!!
    return isEquivalentCountryCode(currentCountry, path)
  }

  /**
   * Method that compares two countries and returns if they are the same
   * @param code1 First country code
   * @param code2 Second country code
   * @return Boolean - Equivalent countries
   */
  @JvmStatic
  fun isEquivalentCountryCode(code1: String?, code2: String): Boolean {
    // A null or empty value on either side never counts as equivalent.
    if (code1.isNullOrEmpty() || code2.isEmpty()) {
      return false
    }
    // Plain equality ignores case, but the Sweden pair below only matches in lower case. "se" and
    // "sv" count as equal in either order.
    if (code1.equals(code2, true)) {
      return true
    } else {
      val country1 = code1 == COUNTRY.SWEDEN.countryCode
          && code2 == COUNTRY.SWEDEN.equivalentCountryCode
      val country2 = code1 == COUNTRY.SWEDEN.equivalentCountryCode
          && code2 == COUNTRY.SWEDEN.countryCode
      return country1 || country2
    }
  }

  /**
   * Method that returns if the current country code and returns if that country is a LATAM one
   * @return Boolean - If the country is a LATAM escenario
   */
  @JvmStatic
  fun isLatamCurrentCountry(activity: Context): Boolean {
    val currentCountry = getCountryPath(activity)
    var country: COUNTRY? = null
    for (item: COUNTRY in COUNTRY.values()) {
      // Only a direct code match is checked here, so the stored path "sv" matches no entry. The
      // fallback false is the same as Sweden's own isLatam value.
      if (item.countryCode == currentCountry) {
        country = item
        break
      }
    }
    return country?.isLatam ?: false
  }

  /**
   * Method that sets a new country country code depending on the manual country selection
   */
  @JvmStatic
  fun setCountry(context: Context, countryCode: String?, updateAlerts: Boolean) {
    // A null countryCode leaves the preferences, the cache and tracking untouched.
    countryCode?.let {
      val countryPath = it.lowercase(Locale.getDefault())
      val translatedCountryPath = translateCountryCode(countryPath)
      val prefs = context.getSharedPreferences("main_prefs", Context.MODE_PRIVATE)
      // Alerts are only refreshed once onboarding has been shown. This holds even when the caller
      // passes updateAlerts = true.
      val onboardingShown = prefs.contains(ConfigurationUtil.ONBOARDING_SHOWN)
      val editor = prefs.edit()
      // The stored value is always the translated form, so Sweden is saved as "sv".
      editor.putString("selectedCountryPath", translatedCountryPath)
      // apply() writes in the background. setCountryPath updates the cache straight away, so later
      // reads do not wait for the write.
      editor.apply()
      setCountryPath(context, translatedCountryPath, onboardingShown && updateAlerts)

      // Track the current channel country
      val appboy = Appboy.getInstance(context)
      // The attribute gets the same translated path that was written to preferences.
      appboy.currentUser!!.setCustomUserAttribute("galrobex_country", translatedCountryPath)
    }
  }

  /**
   * Method that caches the translated country path, resets the basic configuration and optionally updates the alerts
   */
  private fun setCountryPath(context: Context, countryPath: String, updateAlerts: Boolean) {
    val translatedCountryPath = translateCountryCode(countryPath)
    // In every branch currentCountry ends up equal to translatedCountryPath.
    currentCountry = if (currentCountry == null) translatedCountryPath else {
      if (currentCountry != translatedCountryPath) translatedCountryPath else currentCountry
    }
    // A failure while resetting is ignored, so the alert update below still runs.
    try {
      BasicConfig.resetBasicConfiguration(context)
    } catch (e: Exception) {
    }
    if (updateAlerts) {
      updateAlertsAfterCountryChange(context)
    }
  }

  /**
   * Method that takes a country code and returns the same country code or a translation from an old code
   * @param countryCode Received country code
   * @return String - Translated country code
   */
  private fun translateCountryCode(countryCode: String): String {
    // Maps a country code to the form stored in preferences and cached. Only Sweden differs: "se"
    // becomes "sv". Any other input, including "sv", comes back unchanged, so calling this twice
    // gives the same result as calling it once.
    return COUNTRY.values().firstOrNull {
      it.countryCode == countryCode
    }?.equivalentCountryCode ?: countryCode
  }

  /**
   * Method that takes a country path and returns the same country path or a translation from an old one
   * @param countryPath Received country code
   * @return String - Translated country code
   */
  private fun translateCountryPath(countryPath: String): String {
    // Reverses translateCountryCode: "sv" becomes "se", and any other input is returned as is.
    return COUNTRY.values().firstOrNull {
      it.equivalentCountryCode == countryPath
    }?.countryCode ?: countryPath
  }

  /**
   * Invoke the service to update the favourite alerts
   */
  private fun updateAlertsAfterCountryChange(context: Context?) {
    context?.let {
      try {
        // An HttpException is only logged, and the favourites service is started anyway.
        BasicConfig.updateBasicConfig(it)
      } catch (e: HttpException) {
        Log.e(TAG, e.message!!)
      }

      val intent = Intent(it, FavouriteService::class.java)
      intent.putExtra(FavouriteService.TASK_TYPE, FavouriteService.TASK_GET_TICKER)
      it.startService(intent)
    }
  }

}
