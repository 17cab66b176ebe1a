/*
 * Relays each emitted LandingMode, unchanged and in emission order, to the activity, which opens
 * the landing permission screen for that mode.
 */
package it.jalvatia.android.ui.viewer.landingactivity.view

import it.jalvatia.android.ui.mainscreen.landingpermission.LandingMode
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects landing permission requests and forwards them to the activity.
 *
 */
internal class LandingPermissionCollector(
    private val activity: LandingFlyerActivity
) : FlowCollector<LandingMode> {

    override suspend fun emit(value: LandingMode) {
        onLandingPermission(value)
    }

    private fun onLandingPermission(mode: LandingMode) {
        // Duplicate modes are not filtered, so every emission causes a call.
        activity.openLandingPermission(mode)
    }

}
