/*
 * Launches FeatureDiscoveryActivity at most once, and only while notifications are off, then sends
 * its answer back to the bottom bar. show keeps the bar through a weak reference, so this object
 * does not hold the screen in memory. The launcher's callback must pass the returned data to
 * handleResult, which opens the shopping list tab when that data holds true under EXTRA_OPEN_TAB.
 */
package it.jalvatia.android.ui.mainscreen.featurediscovery

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.NotificationManagerCompat
import es.galrobex.android.R
import it.jalvatia.android.data.local.preference.appPreferences
import it.jalvatia.android.ui.mainscreen.bottombar.BottomBarController
import java.lang.ref.WeakReference

/**
 * With notifications off, FeatureDiscoveryActivity asks once to turn them on for the shopping list
 * reminders; its answer (RESULT_OK with data) may send the user to the shopping list.
 */
object FeatureDiscovery {
    /**
     * The activity is told to put its result value under this key, and handleResult reads the same
     * key.
     */
    private const val EXTRA_OPEN_TAB = "FeatureDiscoveryActivity.openTab"

    private var bottomBar: WeakReference<BottomBarController>? = null

    fun show(activity: Activity, bottomBarController: BottomBarController, launcher: ActivityResultLauncher<Intent>) {
        // Stored before the checks, so a result still reaches the current bar even when this call
        // launches nothing.
        bottomBar = WeakReference(bottomBarController)
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled() || appPreferences().getBoolean("feature_discovery_shown", false)) return
        // The flag is set before the launch, so the question counts as shown even if the user
        // dismisses it.
        appPreferences().edit().putBoolean("feature_discovery_shown", true).apply()
        launcher.launch(
            Intent(activity, FeatureDiscoveryActivity::class.java)
                .putExtra(FeatureDiscoveryActivity.EXTRA_ARTWORK_RES, R.drawable.artwork_highlight_discovery)
                .putExtra(FeatureDiscoveryActivity.EXTRA_MESSAGE_RES, R.string.feature_discovery_shoppinglist_message)
                .putExtra(FeatureDiscoveryActivity.EXTRA_POSITIVE_RES, R.string.feature_discovery_shoppinglist_positive)
                .putExtra(FeatureDiscoveryActivity.EXTRA_NEGATIVE_RES, R.string.feature_discovery_shoppinglist_negative)
                .putExtra(FeatureDiscoveryActivity.EXTRA_RESULT_KEY, EXTRA_OPEN_TAB)
                .putExtra(FeatureDiscoveryActivity.EXTRA_RESULT_VALUE, true)
        )
    }

    fun handleResult(activity: Activity, data: Intent) {
        // If the bar was collected, or show never ran, nothing happens.
        if (data.getBooleanExtra(EXTRA_OPEN_TAB, false)) bottomBar?.get()?.selectTab(R.id.bottom_bar_shoppinglist)
    }
}
