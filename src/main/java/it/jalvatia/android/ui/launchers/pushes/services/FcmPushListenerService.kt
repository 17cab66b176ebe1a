/*
 * Handles Firebase Cloud Messaging callbacks. Incoming message data is parsed and processed on an
 * IO coroutine. A new token sets the push preferences to pending and not uploaded, then
 * TokenRegistrar registers it in a service-owned scope that onDestroy cancels.
 */
package it.jalvatia.android.ui.launchers.pushes.services

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import it.jalvatia.android.data.local.preference.PushPreferences
import it.jalvatia.android.ui.launchers.pushes.controller.PushMessageParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONException

class FcmPushListenerService : FirebaseMessagingService() {

    /**
     * A SupervisorJob keeps one failed registration from cancelling the other coroutines in
     * coroutineScope.
     */
    private val supervisorJob = SupervisorJob()
    private val coroutineScope = CoroutineScope(Dispatchers.IO + supervisorJob)

    override fun onDestroy() {
        supervisorJob.cancel()
        super.onDestroy()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val pushMessage = PushMessageParser.parse(message.data)
        // Processing uses a fresh scope rather than coroutineScope, so onDestroy does not cancel
        // it; a null parse result skips process().
        CoroutineScope(Dispatchers.IO).launch {
            try {
                pushMessage?.process()
            } catch (exc: JSONException) {
                // a malformed payload is dropped
            } finally {
                cancel()
            }
        }
    }

    override fun onNewToken(token: String) {
        // A new token is not uploaded yet: its registration is pending until the server has it.
        PushPreferences.setRegistrationPending(true)
        PushPreferences.setTokenUploaded(false)
        coroutineScope.launch {
            TokenRegistrar.instance().register(context = this@FcmPushListenerService, token = token)
        }
    }
}
