/*
 * Wraps the consent platform's SDK, built on the application context. hasConsent counts only a
 * status of 1 as consent. CmpManagerProvider keeps one shared manager.
 */
package it.jalvatia.android.cmp

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.onetrust.otpublishers.headless.Public.OTEventListener
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK

/** The app's consent management (OneTrust): the profiling consent and its preference centre. */
class CmpManager(context: Context) {
    private val sdk = OTPublishersHeadlessSDK(context.applicationContext)

    /**
     * Any status other than 1 counts as no consent.
     */
    fun hasConsent(): Boolean = sdk.getConsentStatusForGroupId(PROFILING_GROUP) == 1

    fun showPreferenceCenter(activity: FragmentActivity) = sdk.showPreferenceCenterUI(activity)

    fun addEventListener(listener: OTEventListener) = sdk.addEventListener(listener)

    private companion object {
        const val PROFILING_GROUP = "C0004"
    }
}

object CmpManagerProvider {
    private var instance: CmpManager? = null

    /**
     * Synchronized, so concurrent first calls still build one manager. Only the first caller's
     * context is used; later contexts are ignored.
     */
    @JvmStatic
    @Synchronized
    fun getInstance(context: Context): CmpManager = instance ?: CmpManager(context).also { instance = it }
}
