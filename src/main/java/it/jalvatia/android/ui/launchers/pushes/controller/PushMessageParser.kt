/*
 * Turns an FCM data map into a PushMessage and processes it. The message is stored in PushStore,
 * the push and badge flags are set, and a system notification is posted. parse returns null when
 * the payload lacks a numeric push_id or a non-blank message. Tapping the notification reopens the
 * app through SplashSequentialActivity, with the push id and deep link as extras.
 */
package it.jalvatia.android.ui.launchers.pushes.controller

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import es.galrobex.android.R
import it.jalvatia.android.DCApplication
import it.jalvatia.android.data.local.preference.PushPreferences
import it.jalvatia.android.ui.drawer.push.model.PushStore
import it.jalvatia.android.ui.splashsequantial.SplashSequentialActivity
import org.json.JSONException

/**
 * An app push: kept in the notification list (PushActivity), flagged for the home screen and shown
 * as a notification that opens the app at its deep link (or the main screen).
 */
class PushMessage(
    val id: Long,
    val title: String,
    val message: String,
    val deeplink: String?,
    val receivedAt: Long
) {
    /**
     * Declares JSONException for Java callers.
     */
    @Throws(JSONException::class)
    fun process() {
        PushStore.add(this)
        PushPreferences.setPushEnabled(true)
        PushPreferences.setBadgeEnabled(true)
        notify(DCApplication.getInstance())
    }

    private fun notify(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O. Creating the same channel id again keeps its
        // existing settings, apart from the name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL, context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val open = Intent(context, SplashSequentialActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra(SplashSequentialActivity.HASPUSH_EXTRA, deeplink != null)
            .putExtra(SplashSequentialActivity.PUSH_ID_EXTRA, id)
            .putExtra(SplashSequentialActivity.DEEPLINK_EXTRA, deeplink)
        // id.toInt() keeps the low 32 bits of the Long and serves as both request code and
        // notification id. A later push with the same truncated id replaces the earlier
        // notification, and with FLAG_UPDATE_CURRENT also its extras.
        val pending = PendingIntent.getActivity(
            context, id.toInt(), open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        manager.notify(
            id.toInt(),
            NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.icon_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build()
        )
    }

    private companion object {
        const val CHANNEL = "jalvatia_push"
    }
}

/** Reads an FCM data payload: push_id, title, message and an optional deeplink. */
object PushMessageParser {
    @JvmStatic
    fun parse(data: Map<String, String>): PushMessage? {
        // Example: {push_id: "7", message: "Hi"} gives id 7, an empty title and no deeplink. A
        // push_id of "x" or a message of "  " gives null.
        val id = data["push_id"]?.toLongOrNull() ?: return null
        val message = data["message"]?.takeIf { it.isNotBlank() } ?: return null
        // receivedAt is the time of parsing, not a value from the payload.
        return PushMessage(id, data["title"].orEmpty(), message, data["deeplink"]?.takeIf { it.isNotBlank() }, System.currentTimeMillis())
    }
}
