package com.melmerio.engage

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import com.google.firebase.messaging.RemoteMessage
import com.melmerio.sdk.EngagePrivacy
import com.melmerio.sdk.advertising.LoadingAdvertisingListener
import com.melmerio.sdk.crm.MessageDismissButtonLocation
import com.melmerio.sdk.exception.NotInitializedException

/**
 * The Engage SDK's state behind the Engage facade: keys, customer, privacy choices, profile
 * attributes, notification look and the push campaign switch, kept in the SDK's preferences.
 * Server calls (configuration, installation, events) are not part of this build.
 */
class EngageManager {
    private var initialized = false
    private var lastIntent: Intent? = null
    private var dismissButton: Any? = null
    private var dismissButtonLocation = MessageDismissButtonLocation.RIGHT

    private fun prefs() = SdkBootstrap.preferences()

    private fun requireInitialized() {
        if (!initialized) throw NotInitializedException("Engage.initialize was not called")
    }

    fun initialize(application: Application, apiKey: String, appID: String) {
        SdkBootstrap.prepare(application)
        prefs().edit().putString("api_key", apiKey).putString("app_id", appID).apply()
        initialized = true
    }

    fun isInitialized() = initialized

    fun onNewIntent(activity: Activity, intent: Intent?) {
        lastIntent = intent
    }

    fun setCustomerId(customerId: String?) = prefs().edit().putString("customer_id", customerId).apply()

    fun isUserOptedIn(): Boolean = initialized && prefs().getBoolean("privacy_${EngagePrivacy.PROFILING}", false)

    fun isUserOptedIn(context: Context): Boolean =
        context.getSharedPreferences("melmerio_engage", Context.MODE_PRIVATE).getBoolean("privacy_${EngagePrivacy.PROFILING}", false)

    fun updatePrivacy(type: EngagePrivacy, opt: Boolean) = prefs().edit().putBoolean("privacy_$type", opt).apply()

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

    /** An event is accepted only once the SDK is initialised. */
    fun sendEvent(eventName: String, parameters: Map<String, String>?): Boolean = initialized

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
    fun handleFirebaseMessage(remoteMessage: RemoteMessage): Boolean = remoteMessage.data.containsKey("sf_push_type")

    fun onNewFirebaseToken(token: String) = prefs().edit().putString("firebase_token", token).apply()

    /** Advertising never fills in this build. */
    fun loadAdv(listener: LoadingAdvertisingListener) {
        requireInitialized()
        listener.onAdvertisingFailed(IllegalStateException("no advertising available"))
    }
}
