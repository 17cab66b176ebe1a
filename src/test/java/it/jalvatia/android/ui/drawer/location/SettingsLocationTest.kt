/*
 * Exercises the location settings screen's ways out: a postal code searched on the server and
 * tapped, the same search with no server to reach, and a GPS fix at home or abroad. Each test
 * opens the screen with the extra the main screen sends. It then pumps the main looper in 250 ms
 * steps through elapse so the screen's delayed close can run. Accepted locations are read back,
 * with their source, from the application's location handler.
 */
package it.jalvatia.android.ui.drawer.location

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melretec.location.data.model.LocationSource
import com.melretec.sftracker.dvc.session.identifiers.ExitMethodSettingsLocation
import es.galrobex.android.R
import es.galrobex.android.host.Hosting
import it.jalvatia.android.DCApplication
import it.jalvatia.android.JalvatiaTest
import it.jalvatia.android.ui.drawer.location.settingslocation.SettingsLocationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsLocationTest : JalvatiaTest() {

    /** The main screen's "change location" intent, as LocationSettingsFlow builds it. */
    private fun open(): Activity {
        val app = RuntimeEnvironment.getApplication()
        return Hosting.launch(
            Intent().setClassName(app, SettingsLocationActivity::class.java.name)
                .putExtra("SettingsLocationActivity.extraSource", ExitMethodSettingsLocation)
        ).get()
    }

    /** A postal code typed finds the server's places; the one tapped becomes the user's location. */
    @Test
    fun postalCodeChosenBecomesTheLocation() {
        server
        val screen = open()
        // Setting the text is enough to start the server search checked below.
        screen.findViewById<TextView>(R.id.search_location_field).text = "2800"
        val list = screen.findViewById<RecyclerView>(R.id.location_settings_predictions)
        waitFor { list.isShown && list.childCount > 0 }
        assertEquals("28001 Madrid", (list.getChildAt(0) as TextView).text.toString())
        // The request pins both the typed prefix and the regions flag the screen sends.
        assertTrue(server.hits().any { it.startsWith("GET /es/jv/v1/places?q=2800&regions=true") })

        list.getChildAt(0).performClick()
        // elapse runs inside the condition, so each wait pass also moves the looper 250 ms on.
        waitFor { elapse(); screen.isFinishing }
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val location = DCApplication.getInstance().locationHandler.getCurrentLocation()!!
        assertEquals("Madrid" to LocationSource.MANUAL, location.displayName to location.source)
    }

    /** A postal code typed while the server cannot be reached lists no places and leaves the screen running. */
    @Test
    fun postalCodeTypedOfflineListsNothing() {
        server
        val screen = open()
        // Redirecting api_url to a local port after opening leaves the search typed below with no
        // server to reach.
        RuntimeEnvironment.getApplication().getSharedPreferences("debug_options", Context.MODE_PRIVATE).edit()
            .putString("api_url", "http://127.0.0.1:9").commit()
        val crashes = mutableListOf<Throwable>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // Collecting errors from any thread lets the test assert none happened; finally restores
        // the previous handler so later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            screen.findViewById<TextView>(R.id.search_location_field).text = "2800"
            // With no condition to wait on, eight passes of 250 ms plus settling give the search
            // time to fail.
            repeat(8) { elapse(); Hosting.settle() }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        assertEquals(emptyList<Throwable>(), crashes)
        assertFalse(screen.isFinishing)
        assertFalse(screen.findViewById<RecyclerView>(R.id.location_settings_predictions).isShown)
    }

    /** Once the location is allowed, the screen waits for the GPS fix before closing; a fix abroad closes with result 7. */
    @Test
    fun gpsFixIsWaitedForAndAFixAbroadIsRefused() {
        server
        val app = RuntimeEnvironment.getApplication()
        val manager = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // Enabled before the screen opens, so the GPS provider is on when the screen asks for it.
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)

        val screen = open()
        screen.findViewById<View>(R.id.location_settings_actions_gps).performClick()
        Hosting.settle()
        // The permission dialog is answered by hand: the permissions are granted on the
        // application shadow, then the callback gets an all-zero result array, zero being
        // PERMISSION_GRANTED for each entry.
        val asked = shadowOf(screen).lastRequestedPermission
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        Hosting.settle()
        // One delay step later the screen must still be open and loading, since no fix has arrived
        // yet.
        elapse()
        assertFalse(screen.isFinishing)
        assertTrue(screen.findViewById<View>(R.id.location_settings_loading).isShown)

        manager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.55; longitude = -3.64 })
        waitFor { elapse(); screen.isFinishing }
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val location = DCApplication.getInstance().locationHandler.getCurrentLocation()!!
        assertEquals("Alcobendas" to LocationSource.GPS, location.displayName to location.source)

        // The permission granted above still holds, so this pass goes straight from the tap to the
        // fix.
        val abroad = open()
        abroad.findViewById<View>(R.id.location_settings_actions_gps).performClick()
        Hosting.settle()
        manager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 19.43; longitude = -99.13 })
        waitFor { elapse(); abroad.isFinishing }
        // waitFor does not fail on timeout, so this result check is what catches a screen that
        // never closed.
        assertEquals(7, shadowOf(abroad).resultCode)
    }

    /** Lets the screen's delayed close (the short animation time) run. */
    private fun elapse() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
}
