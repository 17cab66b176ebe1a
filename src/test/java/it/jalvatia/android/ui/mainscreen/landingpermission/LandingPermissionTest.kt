/*
 * The landing permission screen, in its fine-permission mode, asks for both fine and coarse
 * location. Once both are granted it finishes, and the app's location handler then holds the
 * simulated GPS fix. The provider and the fix are set up before launch, and the result is
 * delivered by calling onRequestPermissionsResult with the recorded request.
 */
package it.jalvatia.android.ui.mainscreen.landingpermission

import android.Manifest
import android.location.Location
import android.location.LocationManager
import es.galrobex.android.R
import es.galrobex.android.host.Hosting
import it.jalvatia.android.DCApplication
import it.jalvatia.android.JalvatiaTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LandingPermissionTest : JalvatiaTest() {

    @Test
    fun grantingThePreciseLocationMakesTheDevicesPositionTheUsersPlace() {
        server
        val app = RuntimeEnvironment.getApplication()
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 40.5475; longitude = -3.642; time = System.currentTimeMillis()
        })
        val landing = Hosting.launch(landingPermissionIntent(app, LandingMode.FINE_PERMISSION)).get()
        // The precise-location button label confirms that the mode was applied.
        assertTrue(landing.texts().toString(), landing.texts().contains(app.getString(R.string.landing_permission_precise_button)))

        landing.window.decorView.click(R.id.primary_button)
        val request = shadowOf(landing).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // Each 0 is PackageManager.PERMISSION_GRANTED, one per requested permission in the same
        // order.
        landing.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0, 0))
        waitFor { landing.isFinishing }

        assertTrue(landing.isFinishing)
        // Compares the latitude with the simulated one within 1e-6 degrees.
        assertEquals(40.5475, DCApplication.getInstance().locationHandler.getCurrentLocation()!!.latitude, 1e-6)
    }
}
