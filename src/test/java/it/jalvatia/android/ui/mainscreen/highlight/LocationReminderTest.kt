/*
 * With location permission granted and a simulated GPS fix, the highlights tab shows a reminder
 * line that starts with "You are ", giving the distance from the server's place. Tapping the close
 * icon removes the line.
 */
package it.jalvatia.android.ui.mainscreen.highlight

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import es.galrobex.android.R
import es.galrobex.android.host.Hosting
import it.jalvatia.android.JalvatiaTest
import it.jalvatia.android.ui.mainscreen.MainScreenIntentBuilder
import java.time.Duration
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationReminderTest : JalvatiaTest() {

    @Test
    fun theHighlightsTellTheDeviceIsFarFromThePlaceUntilClosed() {
        server
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        // The provider is enabled before the fix is simulated, and the fix is stamped with the
        // current time.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 41.3874; longitude = 2.1686; time = System.currentTimeMillis()
        })
        val home = Hosting.launch(MainScreenIntentBuilder().context(app).defaults().flags().build()).get()
        waitFor { home.texts().any { it.startsWith("You are ") } }

        val reminder = home.texts().first { it.startsWith("You are ") }
        // The regex requires a distance from 500 to 509 km from Madrid (Spain), followed by a
        // message; the line is printed if the assertion fails.
        assertTrue(reminder, reminder.matches(Regex("You are 50\\d km from Madrid \\(Spain\\): .*")))

        home.findViewById<android.view.View>(R.id.header_location_icon_close).performClick()
        // Advances the main looper by 300 ms so the work started by the close click can run before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertFalse(home.texts().any { it.startsWith("You are ") })
    }
}
