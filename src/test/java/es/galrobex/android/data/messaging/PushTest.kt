/*
 * Robolectric tests of push messages from delivery to the tap. homeUser() starts the StubServer
 * and WorkManager and sets Spain and a Madrid location. deliver() builds a data-only RemoteMessage
 * and hands it to MyFirebaseMessagingService after checking that service is the first one resolved
 * for the messaging action; tap() follows the single notification's content intent and returns the
 * activity it starts. The tests check what is posted for which device id, which screen and extras
 * a tap opens, and that opening is reported to the server, read through opensTracked().
 */
package es.galrobex.android.data.messaging

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil
import es.galrobex.android.domain.entities.UserLocation
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.host.SyncWorkManager
import es.galrobex.android.presentation.ui.search.SearchActivity
import es.galrobex.android.presentation.ui.viewer.ViewerMainActivity
import es.galrobex.android.presentation.utils.ConfigurationUtil
import es.galrobex.android.presentation.utils.UserLocationUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** FCM delivers a message to the app's messaging service; the user taps the notification. */
@RunWith(RobolectricTestRunner::class)
class PushTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every read returns the notifications posted so far.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
    private lateinit var server: StubServer

    @Before
    fun homeUser() {
        server = Hosting.startServer()
        SyncWorkManager.start(app)
        CountryUtil.setCountry(app, "es", false)
        UserLocationUtil.setUserLocation(app, UserLocation("Madrid", 40.41685, -3.7032))
    }

    private fun deliver(vararg data: Pair<String, String>) {
        val declared = app.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)
        // FCM hands the message to the first service resolved (the older layer's is declared below it)
        assertEquals(MyFirebaseMessagingService::class.java.name, declared.first().serviceInfo.name)
        // create() runs the service's onCreate before the message arrives, as Android does.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // Only the data map is set; the Pair arguments are spread into mapOf.
        service.onMessageReceived(RemoteMessage.Builder("app").setData(mapOf(*data)).build())
        Hosting.settle()
    }

    /** Taps the one notification posted and returns what Home opens for it. */
    private fun tap(): Intent {
        // single() fails if no notification, or more than one, was posted.
        val tapped = shadowOf(notifications.single().contentIntent).savedIntent
        Hosting.launch(tapped)
        // The activity that the launched screen starts in turn, which is what the assertions
        // inspect.
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Returns occurrences plus one: a state holding the marker twice splits into 3 parts; only
     * differences between calls are compared.
     */
    private fun opensTracked() = server.state().toString().split("push_notification_open").size

    @Test
    fun brochurePushOpensTheBrochureOnItsPageAndRecordsTheOpening() {
        // The device id matches this device's udid, so the message is for it; "b" and "p" come
        // back below as the "id" and "page" extras.
        deliver("deviceid" to ConfigurationUtil.getUdid(app), "type" to "GLOBAL", "b" to "1001", "p" to "3",
                "c" to "camp7", "t" to "Nuevo folleto de Mercado Sol", "iid" to "2")
        assertEquals("Nuevo folleto de Mercado Sol", shadowOf(notifications.single()).contentText)
        val opensBefore = opensTracked()
        val viewer = tap()
        assertEquals(ViewerMainActivity::class.java.name, viewer.component!!.className)
        assertEquals("1001", viewer.getStringExtra("id"))
        // The default 0 would show if the extra were missing, since 3 is expected.
        assertEquals(3, viewer.getIntExtra("page", 0))
        // Lets the request that records the opening reach the server before counting.
        Hosting.settle()
        assertEquals(opensBefore + 1, opensTracked())
    }

    @Test
    fun pushForAnotherDevicePostsNothing() {
        deliver("deviceid" to "another-device", "type" to "GLOBAL", "b" to "1001", "t" to "Nuevo folleto")
        // The device id differs from this device's, so nothing is posted.
        assertEquals(0, notifications.size)
    }

    @Test
    fun pushWithoutTypeIsPosted() {
        deliver("deviceid" to ConfigurationUtil.getUdid(app), "t" to "Ofertas de esta semana")
        assertEquals("Ofertas de esta semana", shadowOf(notifications.single()).contentText)
    }

    @Test
    fun searchPushRunsItsSearch() {
        deliver("deviceid" to ConfigurationUtil.getUdid(app), "type" to "GLOBAL", "a" to "MAIN_PAGE", "s" to "pan",
                "t" to "Ofertas de esta semana: pan")
        val search = tap()
        assertEquals(SearchActivity::class.java.name, search.component!!.className)
        // The search term travels as the intent's data.
        assertEquals("pan", search.dataString)
    }
}
