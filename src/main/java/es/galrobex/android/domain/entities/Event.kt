/*
 * Reports analytics events through two channels: Firebase Analytics and an internal tracking
 * endpoint reached through ApiClient. sendInternal joins category, optional screen and action into
 * one name and logs it to Firebase. It then fills an EventInternal with time, device, locale,
 * network and location data and posts it asynchronously, to a geolocated or a world endpoint
 * depending on whether a location is known. Carrier, token flag, model, UDID and app version are
 * read once into private fields and reused for the rest of the process, while time, network and
 * location are read on every call. Every send also writes a debug line through LogUtil.
 */
package es.galrobex.android.domain.entities

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import com.google.firebase.analytics.FirebaseAnalytics
import es.galrobex.android.data.api.ApiClient
import es.galrobex.android.data.jsonmodel.EventInternal
import es.galrobex.android.data.messaging.DeviceTokenUtil
import es.galrobex.android.presentation.utils.ConfigurationUtil
import es.galrobex.android.presentation.utils.LogUtil
import es.galrobex.android.presentation.utils.UserLocationUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Calendar
import java.util.Locale

/**
 * A singleton, so the cached device fields below are shared by every caller of every send method.
 */
object Event {
    /**
     * Only the string values reach Firebase and the backend, so changing a value changes the
     * reported event name, while renaming the Kotlin constant does not.
     */
    const val MENU_CARDS = "menu_cards"
    const val MENU_FAVORITES = "menu_favorites"
    const val MENU_INBOX = "menu_messages"
    const val MENU_MAP = "menu_map"
    const val MENU_MYLIST = "menu_mylist"
    const val MENU_OFFERS = "menu_offers"
    const val MENU_PROFILE = "menu_profile"
    const val MENU_SETTINGS = "menu_settings"

    const val PROFILE_SECTION_CARDS = "profile_section_cards"
    const val PROFILE_SECTION_EDIT_PROFILE = "profile_section_edit_profile"
    const val PROFILE_SECTION_LISTS = "profile_section_lists"
    const val PROFILE_SECTION_LOGIN = "profile_section_login"
    const val PROFILE_SECTION_SETTINGS = "profile_section_settings"

    const val CAT_LOYALTY_CARDS = "loyalty_cards"
    const val PUSH_OPEN = "push_notification_open"
    const val PUSH_RECEIVED = "push_notification_received"
    const val PUSH_SHOWN = "push_notification_shown"

    const val DEEPLINK_RECEIVED = "deeplink_action_received"
    const val DEEPLINK_EXECUTED = "deeplink_action_executed"
    const val DEEPLINK_FAILED = "deeplink_action_failed"

    const val LOCATION_AUTOLOCATE_SUCCESS = "location_success"
    const val LOCATION_PERMISSION_ACCEPTED = "permissions_accepted"
    const val LOCATION_PERMISSION_DENIED = "permissions_denied"
    const val LOCATION_SELECT_COUNTRY = "select_country"

    const val CAT_RECOMMENDATIONS = "recommendations"
    const val RECOMMENDATIONS_ACTION_CONTENT_LOADED = "content_loaded"
    const val RECOMMENDATIONS_ACTION_OPEN_CATALOG = "open_catalog"
    const val RECOMMENDATIONS_ACTION_SCROLL = "scroll"
    const val RECOMMENDATIONS_ACTION_TITLE_CLICKED = "title_click"

    const val CAT_BROCHURE_VIEW = "brochure_view"
    const val SCREEN_BROCHURE_GRID = "brochure_grid_screen"
    const val SCREEN_BROCHURE_VIEWER = "brochure_viewer"

    const val VIEWER_BACK = "viewer_back"
    const val VIEWER_ANDROID_BACK = "viewer_android_back"

    const val CARD_OPENED = "card_opened"
    const val CARD_CREATED = "card_created"
    const val CARD_DELETED = "card_deleted"
    const val CARD_CREATE_SEARCH_RETAILER = "card_create_search_retailer"
    const val CARD_CREATE_RETAILER_LIST = "card_create_retailer_list"
    const val CARD_CREATE_MANUAL = "card_create_manual"
    const val CARD_RETAILER_NOT_FOUND = "retailer_not_found"
    const val CARD_BANNER_TOP = "card_banner_top"

    const val CAMERA_PERMISSIONS_ACCEPTED = "camera_permissions_accepted"
    const val CAMERA_PERMISSIONS_DENIED = "camera_permissions_denied"

    const val EXTRA_RETAILER_ID = "retaler_id"
    const val EXTRA_FROM = "from"
    const val EXTRA_TIME_ELAPSED = "time_elapsed"
    const val EXTRA_PERMISSION_FOREGROUND = "foreground"
    const val EXTRA_PERMISSION_BACKGROUND = "background"
    const val EXTRA_PUSH_BACKOFFICE = "BO"
    const val EXTRA_PUSH_BRAZE = "Braze"

    const val CAT_PUSH_NOTIFICATION = "push_notification"
    const val CAT_WELCOME = "onboarding"
    const val LOGIN_WELCOME_SKIP_BUTTON_CLICK = "onboarding_login_skip_button_click"

    const val SI_STORE_BUTTON = "store_detail_tapped"
    const val SI_CALL_BUTTON = "call_button_tapped"
    const val SI_DIRECTIONS_BUTTON = "direction_button_tapped"
    const val SI_MARKER = "bubble_map_tapped"
    const val SI_RETAILER_SEARCH = "retailer_searched"

    const val CAT_LOGIN = "login"
    const val LOGIN_LOGIN = "login"
    const val LOGIN_LOGOUT = "logout"
    const val LOGIN_RUT = "rut_stored"
    const val LOGIN_ENTER = "enter_login_screen"
    const val LOGIN_ENTER_WELCOME = "onboarding_enter_login"
    const val LOGIN_WELCOME_FACEBOOK_CLICK = "onboarding_click_facebook"
    const val LOGIN_WELCOME_FACEBOOK_LOGIN_SUCCESS = "onboarding_login_facebook_success"
    const val LOGIN_WELCOME_FACEBOOK_LOGIN_FAILED = "onboarding_login_facebook_failed"
    const val LOGIN_WELCOME_GOOGLE_CLICK = "onboarding_click_google"
    const val LOGIN_WELCOME_GOOGLE_LOGIN_SUCCESS = "onboarding_login_google_success"
    const val LOGIN_WELCOME_GOOGLE_LOGIN_FAILED = "onboarding_login_google_failed"

    const val CAT_STORE_INTEREST = "store_interest"

    const val ONBOARDING_SCREEN_LOCATION = "location"
    const val ONBOARDING_SCREEN_FAVOURITES = "favourites"

    const val TUTORIAL_ENTER_FAVORITES = "start"
    const val TUTORIAL_ENTER_DEEPLINK_FAVORITES = "enter_from_deeplink"
    const val TUTORIAL_ENTER = "start_onboarding"
    const val TUTORIAL_EXIT = "end_onboarding"
    const val TUTORIAL_END = "end_onboarding"
    const val TUTORIAL_FAV_ADDED = "favourite_added"
    const val TUTORIAL_FAV_REMOVED = "favourite_removed"
    const val TUTORIAL_FAV_BACK_BUTTON = "back_location"


    /**
     * A null field means the value has not been read yet; once set, it is never refreshed, so
     * later changes such as a new token are not reported until the process restarts.
     */
    private var sAppversion: String? = null
    private var sCarrier: String? = null
    private var sHasToken: String? = null
    private var sModel: String? = null
    private var sUdid: String? = null

    /**
     * Sends a Firebase event with no parameters and logs only its name locally.
     */
    @JvmStatic
    fun sendFirebase(context: Context, name: String) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        firebaseAnalytics.logEvent(name, null)
        logEvent(Type.FIREBASE, name)
    }

    @JvmStatic
    @JvmOverloads
    fun sendInternal(
        context: Context,
        action: String,
        category: String,
        screen: String? = null,
        extras: List<String?>? = null,
        firebaseExtra: Bundle? = null
    ) {
        // Example: category "brochure_view", screen "brochure_grid_screen" and action "scroll"
        // give "brochure_view_brochure_grid_screen_scroll", while category "login", no screen and
        // action "logout" give "login_logout".
        var name = screen?.let { "${category}_$it" } ?: category
        name = "${name}_$action"
        // Firebase is called before the internal event is built, so the Firebase event is still
        // sent if a later step throws.
        sendFirebase(context, name, firebaseExtra)

        val trackingEvent = EventInternal()
        trackingEvent.setCategory(category)
        trackingEvent.setAction(action)
        trackingEvent.screen = screen
        // The timestamp is local device time in the format built by formattedDate, not UTC.
        trackingEvent.setTimestamp(formattedDate)
        trackingEvent.setUdid(getUdid(context))
        trackingEvent.setLanguage(Locale.getDefault().language)
        trackingEvent.setHasToken(getHasToken(context))
        trackingEvent.setCarrier(getCarrier(context))
        trackingEvent.setAppVersion(appVersion)
        trackingEvent.setNetwork(getNetworkType(context))
        trackingEvent.setModel(getModel())
        trackingEvent.setOsVersion(Build.VERSION.RELEASE)
        // Extras are set only when a list is given; otherwise EventInternal keeps its own default.
        extras?.let { trackingEvent.setExtras(it) }

        // The let block ends with sendGeolocatedEvent, which returns Unit, so the elvis branch
        // runs only when getLatLng returns null, and each event goes to exactly one endpoint.
        getLatLng(context)?.let {
            // Index 0 is latitude and index 1 is longitude, matching the order built in getLatLng.
            trackingEvent.setLatitude(it[0])
            trackingEvent.setLongitude(it[1])
            trackingEvent.setMunicipality(
                UserLocationUtil.getUserLocation(context).city)
            sendGeolocatedEvent(context, trackingEvent)
        } ?: sendWorldEvent(trackingEvent)

        // Logs under the bare action rather than the combined Firebase name, followed by the
        // event's string form.
        logEvent(Type.INTERNAL, action, trackingEvent)
    }

    /**
     * Passes a null screen, so the Firebase name is category_action.
     */
    @JvmStatic
    fun sendInternal(
        context: Context,
        action: String,
        category: String,
        extras: List<String?>,
        firebaseExtras: Bundle
    ) {
        sendInternal(context, action, category, null, extras, firebaseExtras)
    }


    @JvmStatic
    fun sendInternal(
        context: Context,
        action: String,
        category: String,
        extras: List<String?>
    ) {
        sendInternal(context, action, category, null, extras, null)
    }

    @JvmStatic
    fun sendInternal(
        context: Context,
        action: String,
        category: String,
        firebaseExtras: Bundle
    ) {
        sendInternal(context, action, category, null, null, firebaseExtras)
    }

    /**
     * Computed once from a fixed literal and cached, so every event carries the same version
     * string.
     */
    private val appVersion: String
        get() {
            if (sAppversion == null) {
                sAppversion = 694.toString()
            }
            return sAppversion!!
        }

    /**
     * Read from TelephonyManager on first use only; later SIM or network-operator changes are not
     * reflected.
     */
    private fun getCarrier(context: Context): String {
        if (sCarrier == null) {
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            sCarrier = manager.networkOperatorName
        }
        return sCarrier!!
    }

    /**
     * Fields come from one Calendar instance, so they form one consistent moment; the month is
     * zero-based in Calendar, hence the +1, and no field is zero-padded, so minute 7 prints as
     * "7", not "07".
     */
    private val formattedDate: String
        get() {
            val cal = Calendar.getInstance()
            val minutes = cal[Calendar.MINUTE]
            val hours = cal[Calendar.HOUR_OF_DAY]
            val seconds = cal[Calendar.SECOND]
            val day = cal[Calendar.DAY_OF_MONTH]
            val month = cal[Calendar.MONTH] + 1
            val year = cal[Calendar.YEAR]
            return "$month.$day.$year $hours:$minutes:$seconds"
        }

    /**
     * Stores the boolean as "true" or "false" the first time it is asked for.
     */
    private fun getHasToken(context: Context): String {
        if (sHasToken == null) {
            sHasToken = DeviceTokenUtil.hasDeviceToken(context).toString()
        }
        return sHasToken!!
    }

    /**
     * Both coordinates being exactly 0.0 is treated as no known location, and the caller then
     * sends the world event.
     */
    private fun getLatLng(context: Context): Array<String>? {
        val userLocation = UserLocationUtil.getUserLocation(context)
        val latitude = userLocation.latitude
        val longitude = userLocation.longitude
        return if (latitude == 0.0 && longitude == 0.0) {
            null
        } else arrayOf(
            latitude.toString(),
            longitude.toString()
        )
    }

    /**
     * Example: manufacturer "acme" and model "X1" give "ACME X1"; the uppercasing uses the default
     * locale.
     */
    private fun getModel(): String {
        if (sModel == null) {
            sModel =
                Build.MANUFACTURER.uppercase(Locale.getDefault()) + " " + Build.MODEL
        }
        return sModel!!
    }

    /**
     * Maps the active connection to "WIFI", "MOBILE_NETWORK" or "UNKNOWN"; any other transport,
     * such as Ethernet, and any exception in the lookup end in "UNKNOWN".
     */
    private fun getNetworkType(context: Context): String {
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val network = cm.activeNetwork
                val networkCapabilities = cm.getNetworkCapabilities(network)
                // Wi-Fi is tested first, so a network that reports both Wi-Fi and cellular
                // transports is reported as "WIFI".
                val isWiFi = networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                if (isWiFi!!) {
                    return "WIFI"
                } else if (networkCapabilities!!.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return "MOBILE_NETWORK"
                }
            } else {
                // If the android version is lower than marshmallow
                val networkInfo = cm.activeNetworkInfo
                if (networkInfo != null) {
                    val networkType = networkInfo.type
                    if (networkType == ConnectivityManager.TYPE_MOBILE) {
                        return "MOBILE_NETWORK"
                    } else if (networkType == ConnectivityManager.TYPE_WIFI) {
                        return "WIFI"
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.debugTest(e.printStackTrace().toString())
        }
        return "UNKNOWN"
    }

    /**
     * Caching only takes effect once ConfigurationUtil returns a non-null value; until then it is
     * asked again on each event.
     */
    private fun getUdid(context: Context): String? {
        if (sUdid == null) {
            sUdid = ConfigurationUtil.getUdid(context)
        }
        return sUdid
    }

    /**
     * Posts to the domain from ConfigurationUtil; enqueue returns at once, and both callbacks only
     * log, so failures are neither retried nor reported to the caller.
     */
    private fun sendGeolocatedEvent(context: Context, event: EventInternal) {
        ApiClient.api.trackInternal(ConfigurationUtil.getDomain(context), event)
            .enqueue(object : Callback<Void?> {
                override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                    LogUtil.event("OK onResponse -> trackInternal | code: " + response.code())
                }

                override fun onFailure(call: Call<Void?>, t: Throwable) {
                    LogUtil.event("onFailure -> trackInternal | code: " + t.message)
                }
            })
    }

    /**
     * Uses the trackInternal overload without a domain argument, for events that carry no
     * coordinates.
     */
    private fun sendWorldEvent(event: EventInternal) {
        ApiClient.api.trackInternal(event).enqueue(object : Callback<Void?> {
            override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                LogUtil.event("OK onResponse -> trackInternal | code: " + response.code())
            }

            override fun onFailure(call: Call<Void?>, t: Throwable) {
                LogUtil.event("onFailure -> trackInternal | code: " + t.message)
            }
        })
    }

    /**
     * Used by the parameterless sendFirebase, which has no bundle to print.
     */
    private fun logEvent(type: Type, name: String) {
        LogUtil.event("\n\nEvent name:\t$name - $type")
    }

    /**
     * Prints each bundle key on its own line with the value from getString; a null bundle prints
     * only the name and type.
     */
    private fun logEvent(type: Type, name: String, bundle: Bundle?) {
        var logBundle = ""
        if (bundle != null) {
            for (key in bundle.keySet()) {
                logBundle += (
                        "\t\t" + key + ":\t" +
                                bundle.getString(key) + "\n")
            }
        }
        LogUtil.event("\n\nEvent name:\t$name - $type\n$logBundle")
    }

    /**
     * Relies on EventInternal's toString for the body of the log line.
     */
    private fun logEvent(type: Type, name: String, event: EventInternal) {
        LogUtil.event("\n\nEvent name:\t$name - $type\n$event")
    }

    /**
     * Params may be null and are passed to Firebase unchanged; sendInternal routes its
     * firebaseExtra Bundle through here.
     */
    @JvmStatic
    fun sendFirebase(context: Context, name: String, params: Bundle?) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        firebaseAnalytics.logEvent(name, params)
        logEvent(Type.FIREBASE, name, params)
    }

    /**
     * Only labels debug log lines with the channel that sent the event.
     */
    enum class Type {
        FIREBASE, INTERNAL
    }
}
