/*
 * Turns Firebase data messages into Engage notifications and drives the landing page's loader.
 * MessageHandler.handleMessage drops any message without a numeric sf_push_type. For the rest, it
 * copies every data entry into an intent for TrampolineReceiverActivity, wraps that in a
 * PendingIntent and posts it on a single channel whose name, icon and color come from the SDK's
 * preferences, so SdkBootstrap.initialize must have run before a push arrives. handleNewToken only
 * stores the token in those preferences. LandingWebViewClient shows the progress loader while a
 * page loads, then hides it and reveals the WebView once loading finishes.
 */
package com.melmerio.engage

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.RemoteMessage
import com.melmerio.sdk.R
import com.melmerio.sdk.internal.receiver.TrampolineReceiverActivity

/** The kinds of Engage push, by the code in their sf_push_type. */
enum class PushType(val code: Int) {
    LOCALYTICS_SERVICE(1),
    LOCALYTICS_COMMERCIAL(2),
    ALT_PROXIMITY(3),
    GEO(4),
    UNKNOWN(-1),
}

/**
 * Engage's pushes: each one with an sf_push_type becomes a notification whose tap opens the
 * TrampolineReceiverActivity with the push's data; the Firebase token is kept for the installation.
 */
class MessageHandler(private val context: Context, private val logger: Logger) {

    fun handleMessage(message: RemoteMessage) {
        val data = message.data
        // A missing or non-numeric value gives null, so "2" becomes 2 while "abc" is treated like
        // an absent type.
        val type = data["sf_push_type"]?.toIntOrNull()
        if (type == null) {
            logger.debug("not an Engage push: ${message.messageId}")
            return
        }
        val prefs = SdkBootstrap.preferences()
        val intent = Intent(context, TrampolineReceiverActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            data.forEach { (k, v) -> putExtra(k, v) }
            // Written after the copied data, so this Int replaces the String copy of the same key.
            putExtra("sf_push_type", type)
        }
        // One hash serves as both request code and notification id, taken from the campaign id,
        // else the message id, else the whole data map; two pushes of one campaign share it, so
        // the later one replaces the earlier notification and its intent's extras.
        val id = (data["sf_campaign_id"] ?: message.messageId ?: data.toString()).hashCode()
        // FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT alone.
        val pending = PendingIntent.getActivity(context, id, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0))
        val manager = NotificationManagerCompat.from(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The preference holds a string resource id; 0, its default, names the channel by its
            // id instead.
            val name = prefs.getInt("channel_name", 0).let { if (it != 0) context.getString(it) else CHANNEL }
            manager.createNotificationChannel(NotificationChannel(CHANNEL, name, NotificationManager.IMPORTANCE_DEFAULT))
        }
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(prefs.getInt("small_icon", 0).takeIf { it != 0 } ?: context.applicationInfo.icon)
            .setColor(prefs.getInt("accent_color", 0))
            .setContentTitle(data["sf_title"] ?: data["title"])
            .setContentText(data["sf_message"] ?: data["message"])
            .setAutoCancel(true)
            .setContentIntent(pending)
            .build()
        manager.notify(id, notification)
        logger.debug("push $type shown as notification $id")
    }

    fun handleNewToken(token: String) {
        SdkBootstrap.preferences().edit().putString("firebase_token", token).apply()
    }

    private companion object {
        const val CHANNEL = "engage_commercial"
    }
}

/** Shows the landing page once it has loaded. */
class LandingWebViewClient(private val activity: Activity) : WebViewClient() {
    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        activity.findViewById<ProgressBar>(R.id.sf_progress_loader)?.visibility = View.VISIBLE
    }

    override fun onPageFinished(view: WebView, url: String?) {
        activity.findViewById<ProgressBar>(R.id.sf_progress_loader)?.visibility = View.GONE
        view.visibility = View.VISIBLE
    }
}

/** Localytics has no session to recover here: the failure is only logged. */
class PushRecoveryHandler(private val logger: Logger) {
    fun recover() = logger.warn("Localytics push recovery: nothing to recover")
}
