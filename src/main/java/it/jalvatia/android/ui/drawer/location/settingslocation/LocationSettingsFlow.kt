package it.jalvatia.android.ui.drawer.location.settingslocation

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.melretec.core.sftracker.ExitMethod

/**
 * Opens the location settings screen (SettingsLocationActivity), where the user sets a place by ZIP,
 * address or GPS; its result comes back to the launcher given to startFor.
 */
class LocationSettingsFlow {
    private lateinit var activity: Activity
    private var exitMethod: ExitMethod? = null
    private lateinit var intent: Intent

    fun attach(activity: Activity) = apply { this.activity = activity }
    fun withExitMethod(exitMethod: ExitMethod) = apply { this.exitMethod = exitMethod }
    fun build() = apply {
        intent = Intent().setClassName(activity, SETTINGS_LOCATION_ACTIVITY).putExtra(EXTRA_SOURCE, exitMethod)
    }
    fun create() = this

    fun show() = activity.startActivity(intent)

    fun startFor(launcher: ActivityResultLauncher<Intent>) = launcher.launch(intent)

    private companion object {
        const val SETTINGS_LOCATION_ACTIVITY = "it.jalvatia.android.ui.drawer.location.settingslocation.SettingsLocationActivity"
        const val EXTRA_SOURCE = "SettingsLocationActivity.extraSource"
    }
}
