/*
 * retrieveReferrer connects to the Play install referrer service and passes the referrer string to
 * onReferrer on an OK answer. It then records that the referrer was read, so later calls return at
 * once.
 */
package it.jalvatia.android.analytics.install.installreferrer

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import it.jalvatia.android.data.local.preference.appPreferences

/** Reads the Play Store install referrer once per installation and hands it on. */
class InstallReferrerManager {
    fun retrieveReferrer(context: Context, onReferrer: (String) -> Unit) {
        if (appPreferences().getBoolean("referrer_read", false)) return
        val client = InstallReferrerClient.newBuilder(context).build()
        client.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                // Only an OK answer sets referrer_read, so after any other response code the next
                // call tries again.
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    // If reading the referrer throws, onReferrer is skipped but the flag is still
                    // set.
                    runCatching { client.installReferrer.installReferrer }.getOrNull()?.let(onReferrer)
                    appPreferences().edit().putBoolean("referrer_read", true).apply()
                }
                client.endConnection()
            }

            override fun onInstallReferrerServiceDisconnected() {}
        })
    }
}
