/*
 * Drives the old home's mall geofence flow. It grants location permissions, enables location and
 * launches the old HomeActivity. It then simulates a location at the mall and delivers a dwell
 * transition for the mall's geofence. The notification this raises has two actions. The "No"
 * intent is started as DismissGeofenceActionService, and the "Yes" intent is handed to Home's
 * onNewIntent, which starts MallActivity.
 */
package es.galrobex.android.receiver

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.host.Screens
import es.galrobex.android.service.DismissGeofenceActionService
import es.galrobex.android.ui.activities.HomeActivity
import es.galrobex.android.ui.activities.MallActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** From the old home's start the older layer watches the malls near the user; staying in one asks about it; "No" turns that off. */
@RunWith(RobolectricTestRunner::class)
class OldMallGeofenceTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read sees the notifications as they are after the last action.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /** At the mall "Centro Comercial Río" (911) in Madrid. */
    private val atMall = Location(LocationManager.NETWORK_PROVIDER).apply {
        // The time is set to now so the location is current; the accuracy is 20 metres.
        latitude = 40.4307; longitude = -3.6845; accuracy = 20f; time = System.currentTimeMillis()
    }

    /** The old home, started at the mall, and the question that staying in it brings. */
    private fun dwellInTheMall(): Pair<HomeActivity, Notification> {
        Hosting.startServer()
        CountryUtil.setCountry(app, "es", false)
        // Permissions and the provider are set before Home launches, so Home can start watching
        // when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setLocationEnabled(true)
        val home = Hosting.launch(HomeActivity.createIntent(app)).get() as HomeActivity
        shadowOf(locationManager).simulateLocation(atMall)
        Hosting.settle()

        // The transition is delivered for that request id, and the call must return true before
        // the notification is checked.
        assertTrue(GeofencingClient.deliverTransition(app, "911&0", Geofence.GEOFENCE_TRANSITION_DWELL, atMall))
        Hosting.settle()
        // single() fails if there are no notifications or more than one.
        return home to notifications.single()
    }

    @Test
    fun dwellingInAMallAsksAboutItAndNoDismissesAndStopsTheQuestions() {
        val question = dwellInTheMall().second
        assertEquals("You are at Centro Comercial Río. Show its offers from now on?", shadowOf(question).contentTitle)
        // The actions come in the order Yes, No, so index 1 below is No.
        assertEquals(listOf("Yes", "No"), question.actions.map { it.title.toString() })

        // The saved intent of the action's PendingIntent is what it would send; starting it
        // directly runs the dismiss service.
        val no: Intent = shadowOf(question.actions[1].actionIntent).savedIntent
        assertEquals(DismissGeofenceActionService::class.java.name, no.component!!.className)
        app.startService(no)
        Hosting.settle()
        assertEquals(0, notifications.size)

        // A second dwell raises no notification, so the questions stay off after No.
        assertTrue(GeofencingClient.deliverTransition(app, "911&0", Geofence.GEOFENCE_TRANSITION_DWELL, atMall))
        Hosting.settle()
        assertFalse(notifications.isNotEmpty())
    }

    @Test
    fun yesOpensThatMallWithItsBrochuresAndShops() {
        val (home, question) = dwellInTheMall()
        // The Yes intent is handed to the running Home rather than starting a new one.
        home.onNewIntent(shadowOf(question.actions[0].actionIntent).savedIntent)
        Hosting.settle()
        // Keeps the last started MallActivity among all activities Home started; last throws if
        // there is none.
        val opened = generateSequence { shadowOf(home).nextStartedActivity }.last { it.component?.className == MallActivity::class.java.name }
        val mall = Hosting.launch(opened).get()
        assertEquals("Centro Comercial Río", mall.title.toString())
        val texts = Screens.texts(mall)
        // a brochure on offer in the mall, and a shop in it
        assertTrue(texts.toString(), texts.containsAll(listOf("Mercado Sol · Ofertas de la semana Mercado Sol", "ModaNorte")))
    }
}
