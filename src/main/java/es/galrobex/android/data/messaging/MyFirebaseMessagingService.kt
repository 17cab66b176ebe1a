/*
 * Handles incoming Firebase push messages and token refreshes. Messages that Braze accepts are
 * logged as a Braze push and go no further. Any other message is logged with labels taken from its
 * payload, then shown only when its device id matches this device. A new token is stored locally,
 * passed to AppsFlyer and sent on as a user update.
 */
package es.galrobex.android.data.messaging

import com.appboy.AppboyFirebaseMessagingService
import com.appsflyer.AppsFlyerLib
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import es.galrobex.android.data.jsonmodel.UserUpdate
import es.galrobex.android.domain.entities.Event
import es.galrobex.android.presentation.utils.ConfigurationUtil
import es.galrobex.android.presentation.utils.LogUtil

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // A true result means Braze took the message, so returning here keeps it from also being
        // labelled and shown below.
        if (AppboyFirebaseMessagingService.handleBrazeRemoteMessage(applicationContext, remoteMessage)) {
            Event.sendInternal(applicationContext, "push_notification_received", "push_notification", listOf("Braze"))
            return
        }

        val payload = remoteMessage.data
        val deviceIdPayload = payload["deviceid"]
        val deviceIdApp = ConfigurationUtil.getUdid(this)

        // Labels always start with "BO", then add c, b and type in that order for each key
        // present, so a payload {c:"x", type:"y"} gives ["BO","x","y"].
        val labels: MutableList<String> = arrayListOf("BO")
        payload["c"]?.let { labels.add(it) }
        payload["b"]?.let { labels.add(it) }
        payload["type"]?.let { labels.add(it) }
        Event.sendInternal(applicationContext, "push_notification_received", "push_notification", labels)

        // The received event is already logged, so a push with no deviceid or with another
        // device's id is counted but never shown.
        if (deviceIdPayload == null || deviceIdPayload != deviceIdApp) return

        PushNotification(payload).show(this)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        LogUtil.deviceToken("Firebase token: $token")
        DeviceTokenUtil.setDeviceToken(this, token, false)
        AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, token)
        DeviceTokenUtil.updateToken(this, UserUpdate().setDeviceToken(token))
    }
}
