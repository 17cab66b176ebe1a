package it.jalvatia.android.utils.location

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.google.android.gms.common.api.ApiException

/**
 * Lets the user turn the location on: with the location off (RESOLUTION_REQUIRED) the device's
 * location settings open, and their result comes back to the launcher.
 */
object LocationSettingsResolver {
    private const val RESOLUTION_REQUIRED = 6

    @JvmStatic
    fun resolve(activity: Activity, exception: ApiException, launcher: ActivityResultLauncher<IntentSenderRequest>) {
        if (exception.statusCode != RESOLUTION_REQUIRED) return
        val settings = PendingIntent.getActivity(
            activity, 0, Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE
        )
        launcher.launch(IntentSenderRequest.Builder(settings).build())
    }
}
