/*
 * Detects when the app moves to the background by counting started activities, and at that point
 * stops indirect brochure-view tracking. It only receives events once it is registered as activity
 * lifecycle callbacks on the Application.
 */
package es.galrobex.android.presentation

import android.app.Activity
import android.app.Application
import android.os.Bundle

import es.galrobex.android.data.helper.BrochureViewTracking

class AppLifeCycle : Application.ActivityLifecycleCallbacks {
    /**
     * Rises on each start and falls on each stop, so zero means no activity is started.
     */
    private var startedActivities = 0

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
    }

    override fun onActivityStopped(activity: Activity) {
        --startedActivities
        // The app went to background once no activity is started
        if (startedActivities == 0) {
            BrochureViewTracking.stopIndirectTracking()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
