/*
 * Stores the session tracker on the activity when a Ready status arrives; any other status is
 * ignored.
 */
package it.jalvatia.android.ui.viewer.landingactivity.view

import it.jalvatia.android.ui.viewer.landingactivity.viewmodel.ViewerStatus

class StatusViewerSuspendLambda(
    private val activity: LandingFlyerActivity,
) {

    suspend operator fun invoke(status: ViewerStatus) {
        if (status is ViewerStatus.Ready) {
            activity.sessionTracker = status.sessionTracker
        }
    }
}
