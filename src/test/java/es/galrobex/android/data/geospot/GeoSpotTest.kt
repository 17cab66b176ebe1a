/*
 * Robolectric tests that drive the app's location path from boot to a recorded store visit.
 * device() starts the StubServer through Hosting, starts WorkManager, sets the country to "es",
 * grants every location permission, turns location on and then notes how many requests the server
 * has seen. Each test then feeds fixes near store 10001, broadcasts BOOT_COMPLETED and settles,
 * and reads the outcome from the unique "LocationWork", from GeoSpotMapUtil's armed geofences and
 * from the requests the server recorded. Hosting.settle() after each step is what lets the work
 * and its network calls finish before anything is asserted.
 */
package es.galrobex.android.data.geospot

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.host.SyncWorkManager
import es.galrobex.android.presentation.utils.ConfigurationUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The device boots; the location work runs; the user walks into a store and out again. */
@RunWith(RobolectricTestRunner::class)
class GeoSpotTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()
    private val locationManager get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private lateinit var server: StubServer
    /**
     * Requests made during setup are left out, so newHits() shows only what the test body caused.
     */
    private var hitsBefore = 0

    /** Beside the store "Mercado Sol Centro Comercial Río" (10001) in Madrid. */
    private val nearStore = Location(LocationManager.NETWORK_PROVIDER).apply {
        // The time is taken when the test instance is built, so the fix is current; the accuracy
        // is 20 metres.
        latitude = 40.4311; longitude = -3.6845; accuracy = 20f; time = System.currentTimeMillis()
    }

    @Before
    fun device() {
        server = Hosting.startServer()
        SyncWorkManager.start(app)
        CountryUtil.setCountry(app, "es", false)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        shadowOf(locationManager).setLocationEnabled(true)
        hitsBefore = server.hits().size
    }

    private fun newHits() = server.hits().drop(hitsBefore)

    private fun boot() {
        // setPackage limits the broadcast to this app's own receivers.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        Hosting.settle()
    }

    /** The device's location providers report a fix. */
    private fun fix() {
        shadowOf(locationManager).simulateLocation(nearStore)
        Hosting.settle()
    }

    /**
     * single() fails the test if the name has no work or more than one.
     */
    private fun locationWork() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("LocationWork").get().single()

    @Test
    fun bootEnqueuesTheWorkWhichArmsGeofencesForTheNearbyStores() {
        // A fix before boot gives the work a location to use; workRunWithNoLocationArmsNothing
        // boots without one.
        fix()
        boot()
        assertEquals(WorkInfo.State.ENQUEUED, locationWork().state)
        // The second fix comes after the work is enqueued; the expected request carries the
        // device's udid and the fix's latitude 40.4311.
        fix()
        assertTrue(newHits().any { it.contains("/geofences/store/list/${ConfigurationUtil.getUdid(app)}/40.4311") })
        assertTrue(GeoSpotMapUtil.getStoreGeofences().any { it.id == "10001" })
    }

    @Test
    fun enterThenExitAtAStoreRecordsTheVisit() {
        fix()
        boot()
        fix()
        // Each delivery must report true; the enter must come before the exit for the order
        // checked below.
        assertTrue(GeofencingClient.deliverTransition(app, "10001", Geofence.GEOFENCE_TRANSITION_ENTER, nearStore))
        assertTrue(GeofencingClient.deliverTransition(app, "10001", Geofence.GEOFENCE_TRANSITION_EXIT, nearStore))
        Hosting.settle()
        val visits = newHits().filter { it.contains("/_host/tk.deals.example/geofences/") && it.contains("/10001/STORE/") }
        // A request containing "/10001/STORE/INSIDE/..." yields "INSIDE", so this checks both the
        // kinds and the order of the two visits.
        assertEquals(listOf("INSIDE", "EXIT"), visits.map { it.substringAfter("/10001/STORE/").substringBefore("/") })
        // The request is passed as the failure message; the first visit must end in /true/, a
        // number, then /false.
        assertTrue(visits[0], visits[0].matches(Regex(".*/true/\\d+/false$")))
    }

    @Test
    fun workRunWithNoLocationArmsNothing() {
        boot()
        assertEquals(WorkInfo.State.ENQUEUED, locationWork().state)
        assertEquals(emptyList<String>(), newHits().filter { it.contains("/geofences/") })
    }
}
