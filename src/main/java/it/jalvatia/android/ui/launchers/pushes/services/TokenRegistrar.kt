/*
 * Uploads the FCM token to the server under this install's id, through one process-wide instance.
 * On success the token is marked uploaded and registration is no longer pending. On any failure
 * the flags stay as they were and a warning is logged.
 */
package it.jalvatia.android.ui.launchers.pushes.services

import android.content.Context
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.JsonObject
import it.jalvatia.android.analytics.install.InstallAnalytics
import it.jalvatia.android.data.local.preference.PushPreferences
import it.jalvatia.android.data.remote.ApiClient
import timber.log.Timber

/** Sends this device's FCM token to the server; the push flags say whether it got there. */
class TokenRegistrar private constructor() {

    /**
     * The default token is read anew at each call and is empty when Firebase has none.
     */
    fun register(context: Context, token: String = FirebaseInstanceId.getInstance().token.orEmpty()) {
        runCatching {
            // An empty token throws here and goes to onFailure without any request being sent.
            check(token.isNotEmpty()) { "push token not available yet" }
            val body = JsonObject().apply { addProperty("token", token) }
            ApiClient.put("devices/${InstallAnalytics.installId()}/push-token", body)
        }.onSuccess {
            PushPreferences.setTokenUploaded(true)
            PushPreferences.setRegistrationPending(false)
        }.onFailure { Timber.w(it, "push token not registered") }
    }

    companion object {
        private val instance = TokenRegistrar()

        @JvmStatic
        fun instance() = instance
    }
}
