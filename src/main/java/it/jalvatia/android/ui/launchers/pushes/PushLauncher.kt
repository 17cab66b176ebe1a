package it.jalvatia.android.ui.launchers.pushes

import android.content.Intent
import android.os.Build
import android.provider.Settings

/** The kinds of pushes the app notifies, each on its notification channel. */
enum class PushKind(val channel: String) {
    SHOPPING_ALERT("jalvatia_push")
}

object PushLauncher {
    /** The system's settings of the kind's notifications (of the app's, before channels existed); the app is named by the caller. */
    @JvmStatic
    fun intentFor(kind: PushKind): Intent =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).putExtra(Settings.EXTRA_CHANNEL_ID, kind.channel)
        } else {
            Intent("android.settings.APP_NOTIFICATION_SETTINGS")
        }
}
