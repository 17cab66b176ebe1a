/*
 * Follows a location change that starts from the old home screen. The home activity is kept as a
 * controller so it can be paused while UserLocationActivity runs and resumed afterwards. The city
 * comes from a PlaceAutocomplete result and reverse geocoding, and its coordinates are stored.
 * Requests recorded after the resume must include a brochures request carrying the new latitude.
 */
package es.galrobex.android.ui.activities

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete
import es.galrobex.android.R
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.DeviceGeocoder
import es.galrobex.android.host.Hosting
import es.galrobex.android.host.SignedUp
import es.galrobex.android.presentation.utils.UserLocationUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The older change of location: from the old grid's location label, a picked city is stored and the grid reloads there. */
@RunWith(RobolectricTestRunner::class)
class OldUserLocationTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun pickedCityIsStoredAndTheGridReloads() {
        val server = Hosting.startServer()
        SignedUp.user("es", "Madrid", 40.4306, -3.6845)
        DeviceGeocoder.place("Alcobendas", "ES")
        // The controller, not the activity, is kept so that pause and resume can be driven below.
        val home = Hosting.launch(HomeActivity.createIntent(app))

        home.get().findViewById<View>(R.id.floating_location_text).performClick()
        // The location screen may be started from either context, so both queues are checked.
        val opened = shadowOf(app).nextStartedActivity ?: shadowOf(home.get()).nextStartedActivity
        assertEquals(UserLocationActivity::class.java.name, opened.component!!.className)
        // Pausing the home screen before the location screen opens makes the later resume the
        // point where the grid reloads.
        home.pause()
        val location = Hosting.launch(opened).get()
        location.findViewById<View>(R.id.city).performClick()
        val picker = shadowOf(location).nextStartedActivityForResult
        shadowOf(location).receiveResult(picker.intent, Activity.RESULT_OK,
            PlaceAutocomplete.newResultIntent("Alcobendas", LatLng(40.5475, -3.642)))
        // The city is found by reverse geocoding on a background thread.
        val city = location.findViewById<TextView>(R.id.city)
        for (i in 0 until 50) { Hosting.settle(); if (city.text.toString() == "Alcobendas") break; Thread.sleep(100) }
        assertEquals("Alcobendas", city.text.toString())
        // The stored latitude must match the picked place within 0.001.
        assertEquals(40.5475, UserLocationUtil.getUserLocation(app).latitude, 0.001)

        location.onBackPressed()
        // Hits are counted before the resume, so only the requests it triggered are inspected.
        val before = server.hits().size
        home.resume()
        Hosting.settle()
        val reloads = server.hits().drop(before).filter { it.contains("/api/v2/brochures/") }
        // "40.54" matches the new 40.5475 but not the old 40.4306.
        assertTrue(server.hits().drop(before).toString(), reloads.any { it.contains("40.54") })
    }
}
