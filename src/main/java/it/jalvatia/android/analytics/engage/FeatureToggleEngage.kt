/*
 * isInitialized asks the SDK itself, so the answer holds for the whole process. initialize passes
 * the activity's application with the API key and app id from string resources.
 */
package it.jalvatia.android.analytics.engage

import android.app.Activity
import com.melmerio.sdk.Engage
import es.galrobex.android.R

/** Starts the Engage SDK with the program's keys, once per process. */
class FeatureToggleEngage private constructor() {
    fun isInitialized(): Boolean = Engage.isInitialized()

    fun initialize(activity: Activity) {
        Engage.initialize(activity.application, activity.getString(R.string.engage_api_key), activity.getString(R.string.engage_app_id))
    }

    companion object {
        private val instance = FeatureToggleEngage()

        @JvmStatic
        fun getInstance() = instance
    }
}
