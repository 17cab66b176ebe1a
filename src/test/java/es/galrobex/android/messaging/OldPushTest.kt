/*
 * Checks that a back-office push becomes a notification when it comes through the Firebase
 * messaging service and again when it comes as a C2DM broadcast. The notification from the FCM
 * message must also hold an Intent that opens the older home screen on the pushed brochure, in the
 * viewer category. Each message carries this device's identifier in deviceid: the UDID for FCM and
 * the installation id for C2DM.
 */
package es.galrobex.android.messaging

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import de.zenrorix.android.utils.Settings
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.presentation.utils.ConfigurationUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A back-office push reaches the older layer by FCM and by C2DM, and shows as a notification. */
@RunWith(RobolectricTestRunner::class)
class OldPushTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so each read asks the shadow NotificationManager again and sees the
     * notifications posted since the last read.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Test
    fun fcmAndC2dmPushesShowNotificationsAndTheFcmOneOpensOldHomeOnTheBrochure() {
        Hosting.startServer()
        CountryUtil.setCountry(app, "es", false)
        // This checks that the manifest declares the service for the messaging action, which
        // calling the service directly below would not show.
        val declared = app.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)
        assertTrue(declared.any { it.serviceInfo.name == MyFirebaseMessagingService::class.java.name })
        // The service is built and created through Robolectric and gets the message on the calling
        // thread, without any Firebase delivery.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(
                RemoteMessage.Builder("app").setData(mapOf("deviceid" to ConfigurationUtil.getUdid(app), "type" to "GLOBAL",
                        "b" to "1001", "p" to "3", "c" to "camp7", "i" to "es", "t" to "Nuevo folleto de Mercado Sol", "iid" to "2")).build())
        // single() also fails if the FCM message posted more than one notification.
        val fcm = notifications.single()
        assertEquals("Nuevo folleto de Mercado Sol", shadowOf(fcm).contentText)
        // savedIntent is the Intent that the PendingIntent wraps, so its component, extras and
        // category can be checked without firing it.
        val home = shadowOf(fcm.contentIntent).savedIntent
        assertEquals("es.galrobex.android.ui.activities.HomeActivity", home.component!!.className)
        assertEquals("1001", home.getStringExtra("xbrochureId"))
        assertTrue(home.hasCategory("openViewer"))

        // C2DM broadcasts a message to the app
        app.sendBroadcast(Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.packageName).setPackage(app.packageName)
                .putExtra("deviceid", Settings.getInstance(app).getInstallationId(app)).putExtra("type", "GLOBAL")
                .putExtra("b", "1001").putExtra("t", "Ofertas de la semana"), app.packageName + ".permission.C2D_MESSAGE")
        // The test settles before reading the notifications, so the work started by the broadcast
        // has run by then.
        Hosting.settle()
        assertTrue(notifications.any { shadowOf(it).contentText == "Ofertas de la semana" })
    }
}
