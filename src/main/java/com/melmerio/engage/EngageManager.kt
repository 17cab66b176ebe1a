package com.melmerio.engage

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.firebase.messaging.RemoteMessage
import com.localytics.androidx.Localytics
import com.melmerio.sdk.EngagePrivacy
import com.melmerio.sdk.advertising.LoadingAdvertisingListener
import com.melmerio.sdk.crm.MessageDismissButtonLocation
import com.melmerio.sdk.exception.NotInitializedException
import com.melmerio.sdk.internal.utils.EngageLifecycleObserver
import com.melmerio.sdk.optout.PendingOptOutResolver
import com.melmerio.sdk.trackinglayer.entity.TrackingEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The Engage SDK behind the Engage facade: keys, customer, privacy choices, profile attributes,
 * notification look and the push campaign switch, kept in the SDK's preferences; its start
 * (configuration, installation, background work), events, pushes and ads.
 */
class EngageManager {
    /** The application Engage.initialize was called for (a new process starts uninitialised). */
    private var initializedWith: Application? = null
    private val initialized get() = initializedWith != null && initializedWith === SdkBootstrap.application
    private var dismissButton: Any? = null
    private var dismissButtonLocation = MessageDismissButtonLocation.RIGHT

    private fun prefs() = SdkBootstrap.preferences()

    private fun requireInitialized() {
        if (!initialized) throw NotInitializedException("Engage.initialize was not called")
    }

    /**
     * The SDK starts with the app's process coming to the foreground (EngageLifecycleObserver.onStart
     * runs HandleAppStart); when the process lifecycle is not dispatched (a host without
     * androidx.startup), the start runs here at once.
     */
    fun initialize(application: Application, apiKey: String, appID: String) {
        SdkBootstrap.initialize(application)
        prefs().edit().putString("api_key", apiKey).putString("app_id", appID).apply()
        initializedWith = application
        val observer = KoinHolder.getKoin().get<EngageLifecycleObserver>()
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        lifecycle.addObserver(observer)
        if (lifecycle.currentState == Lifecycle.State.INITIALIZED) {
            CoroutineScope(Dispatchers.Default).launch { HandleAppStart(observer) }
        }
    }

    fun isInitialized() = initialized

    fun onNewIntent(activity: Activity, intent: Intent?) {
        Localytics.onNewIntent(activity, intent)
    }

    fun setCustomerId(customerId: String?) = prefs().edit().putString("customer_id", customerId).apply()

    fun isUserOptedIn(): Boolean = initialized && prefs().getBoolean("privacy_${EngagePrivacy.PROFILING}", false)

    fun isUserOptedIn(context: Context): Boolean =
        context.getSharedPreferences(SdkBootstrap.PREFERENCES, Context.MODE_PRIVATE).getBoolean("privacy_${EngagePrivacy.PROFILING}", false)

    /** An opt-out is also applied to the installation on the server, now or, failing that, at a later start. */
    fun updatePrivacy(type: EngagePrivacy, opt: Boolean) {
        prefs().edit().putBoolean("privacy_$type", opt).apply()
        if (opt) return
        KoinHolder.getKoin().get<PendingOptOutRepository>().add(PendingOptOut(type))
        KoinHolder.getKoin().get<PendingOptOutResolver>().resolve()
    }

    fun setProfileAttribute(attribute: String, value: String) {
        requireInitialized()
        prefs().edit().putString("attr_$attribute", value).apply()
    }

    fun deleteProfileAttribute(attribute: String) {
        requireInitialized()
        prefs().edit().remove("attr_$attribute").apply()
    }

    fun setCommercialNotificationsChannelName(resId: Int) = prefs().edit().putInt("channel_name", resId).apply()

    fun setNotificationAccentColor(color: Int) = prefs().edit().putInt("accent_color", color).apply()

    fun setNotificationSmallIcon(drawableId: Int) = prefs().edit().putInt("small_icon", drawableId).apply()

    /** An event is accepted only once the SDK is initialised; it goes to StreamFully. */
    fun sendEvent(eventName: String, parameters: Map<String, String>?): Boolean {
        if (!initialized) return false
        KoinHolder.getKoin().get<SessionStreamer>().emit(TrackingEvent(eventName, parameters ?: emptyMap(), System.currentTimeMillis()))
        return true
    }

    fun triggerMessage(message: String, additionalTransactionFields: Map<String, String>?) = requireInitialized()

    fun setMessageDismissButtonImage(resources: Resources, drawableId: Int) {
        requireInitialized()
        dismissButton = drawableId
    }

    fun setMessageDismissButtonImage(resources: Resources, bitmap: Bitmap?) {
        requireInitialized()
        dismissButton = bitmap
    }

    fun setMessageDismissButtonLocation(location: MessageDismissButtonLocation) {
        requireInitialized()
        dismissButtonLocation = location
    }

    fun setMelmeRioPushCampaignEnabled(enabled: Boolean) = prefs().edit().putBoolean("push_campaign_enabled", enabled).apply()

    fun setMelmeRioPushCampaign(enabled: Boolean) = prefs().edit().putBoolean("push_campaign", enabled).apply()

    /** Only Engage's own pushes (those with sf_push_type) are handled here. */
    fun handleFirebaseMessage(remoteMessage: RemoteMessage): Boolean {
        if (!remoteMessage.data.containsKey("sf_push_type")) return false
        KoinHolder.getKoin().get<MessageHandler>().handleMessage(remoteMessage)
        return true
    }

    fun onNewFirebaseToken(token: String) = KoinHolder.getKoin().get<MessageHandler>().handleNewToken(token)

    fun loadAdv(listener: LoadingAdvertisingListener) {
        requireInitialized()
        KoinHolder.getKoin().get<AdLoader>().load(listener)
    }
}
