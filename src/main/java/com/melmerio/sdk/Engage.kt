/*
 * A single facade for the SDK that forwards each call to one EngageManager. Every method,
 * including isInitialized and the setters, reaches the manager through the lazy service field, so
 * the first call of any kind creates the manager. Only initialize runs SdkBootstrap before it
 * forwards. @JvmStatic on each method lets Java callers use Engage.method(...) without going
 * through INSTANCE.
 */
package com.melmerio.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.google.firebase.messaging.RemoteMessage
import com.melmerio.engage.EngageManager
import com.melmerio.engage.SdkBootstrap
import com.melmerio.sdk.advertising.LoadingAdvertisingListener
import com.melmerio.sdk.crm.MessageDismissButtonLocation
import com.melmerio.sdk.exception.NotInitializedException

public object Engage {
    /**
     * Kotlin's default lazy is synchronized, so the manager is built exactly once, on the first
     * read of value from any method here, even if that read comes before initialize.
     */
    private val service: Lazy<EngageManager> = lazy { EngageManager() }

    @JvmStatic
    @Synchronized
    @Throws(PackageManager.NameNotFoundException::class)
    public fun initialize(application: Application, apiKey: String, appID: String) {
        // Bootstrapping with the application happens on every call, always before the manager
        // receives the API key and app ID.
        SdkBootstrap.initialize(application)
        service.value.initialize(application, apiKey, appID)
    }

    @JvmStatic
    public fun isInitialized(): Boolean {
        return service.value.isInitialized()
    }

    @JvmStatic
    public fun onNewIntent(activity: Activity, intent: Intent?) {
        service.value.onNewIntent(activity, intent)
    }

    @JvmStatic
    public fun setCustomerId(customerId: String?) {
        service.value.setCustomerId(customerId)
    }

    @JvmStatic
    public fun isUserOptedIn(): Boolean {
        return service.value.isUserOptedIn()
    }

    @JvmStatic
    public fun isUserOptedIn(context: Context): Boolean {
        return service.value.isUserOptedIn(context)
    }

    @JvmStatic
    public fun updatePrivacy(type: EngagePrivacy, opt: Boolean) {
        service.value.updatePrivacy(type, opt)
    }

    @JvmStatic
    @Throws(NotInitializedException::class)
    public fun setProfileAttribute(attribute: String, value: String) {
        service.value.setProfileAttribute(attribute, value)
    }

    @JvmStatic
    @Throws(NotInitializedException::class)
    public fun deleteProfileAttribute(attribute: String) {
        service.value.deleteProfileAttribute(attribute)
    }

    @JvmStatic
    public fun setCommercialNotificationsChannelName(@StringRes resId: Int) {
        service.value.setCommercialNotificationsChannelName(resId)
    }

    @JvmStatic
    public fun setNotificationAccentColor(@ColorInt color: Int) {
        service.value.setNotificationAccentColor(color)
    }

    @JvmStatic
    public fun setNotificationSmallIcon(@DrawableRes drawableId: Int) {
        service.value.setNotificationSmallIcon(drawableId)
    }

    @JvmStatic
    @JvmOverloads
    public fun sendEvent(eventName: String, parameters: Map<String, String>? = null): Boolean {
        return service.value.sendEvent(eventName, parameters)
    }

    @JvmStatic
    @JvmOverloads
    @Throws(NotInitializedException::class)
    public fun triggerMessage(
        message: String,
        additionalTransactionFields: Map<String, String>? = null
    ) {
        service.value.triggerMessage(message, additionalTransactionFields)
    }

    @JvmStatic
    @Throws(NotInitializedException::class)
    public fun setMessageDismissButtonImage(resources: Resources, drawableId: Int) {
        service.value.setMessageDismissButtonImage(resources, drawableId)
    }

    @JvmStatic
    @Throws(NotInitializedException::class)
    public fun setMessageDismissButtonImage(resources: Resources, bitmap: Bitmap?) {
        service.value.setMessageDismissButtonImage(resources, bitmap)
    }

    @JvmStatic
    @Throws(NotInitializedException::class)
    public fun setMessageDismissButtonLocation(location: MessageDismissButtonLocation) {
        service.value.setMessageDismissButtonLocation(location)
    }

    @JvmStatic
    public fun setMelmeRioPushCampaign(enabled: Boolean) {
        // One flag drives two manager setters, and they are always called in this order: the
        // enabled setter first, then the campaign setter.
        service.value.setMelmeRioPushCampaignEnabled(enabled)
        service.value.setMelmeRioPushCampaign(enabled)
    }

    @JvmStatic
    public fun handleFirebaseMessage(remoteMessage: RemoteMessage): Boolean {
        // The Firebase message is handed to the manager as is, and its Boolean result goes back to
        // the caller unchanged.
        return service.value.handleFirebaseMessage(remoteMessage)
    }

    @JvmStatic
    public fun onNewFirebaseToken(token: String) {
        service.value.onNewFirebaseToken(token)
    }

    /**
     * Loads the ads.
     *
     * @param listener to listen to the advertising status changes.
     */
    @JvmStatic
    @Throws(NotInitializedException::class)
    public fun loadAdv(listener: LoadingAdvertisingListener) {
        service.value.loadAdv(listener)
    }
}
