/*
 * Walks onboarding screen by screen under Robolectric against the stub server. pickCountry
 * launches the welcome screen and taps the card whose text matches a string resource. started and
 * awaitStarted read the intents Robolectric recorded, draining the queue on each look, so later
 * looks see only new starts. The first test grants location, simulates a fix and a geocoded place,
 * then follows favourites, the privacy gate, a favourite toggle run through FavouriteService, and
 * a later splash start. The second test denies the permission and checks that the country's base
 * location is stored.
 */
package es.galrobex.android.presentation.ui.on_boarding

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import es.galrobex.android.R
import es.galrobex.android.data.persistence.db.provider.TickerProvider
import es.galrobex.android.data.repository.FavouritesRepositoryImpl
import es.galrobex.android.data.service.FavouriteService
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.DeviceGeocoder
import es.galrobex.android.host.Hosting
import es.galrobex.android.presentation.ui.activities.SplashScreenActivity
import es.galrobex.android.presentation.ui.home_screen.HomeActivity
import es.galrobex.android.presentation.utils.UserLocationUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()

    private fun pickCountry(name: Int): Activity {
        val welcome = Hosting.launch(WelcomeActivity.buildIntent(app)).get()
        // Taps the first card whose label equals the given string resource; first throws if no
        // card matches.
        val cards = welcome.findViewById<ViewGroup>(R.id.country_cards_container)
        (0 until cards.childCount).map { cards.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.onboarding_country_card_text).text == app.getString(name) }
            .performClick()
        Hosting.settle()
        return welcome
    }

    /** Lets the app work until it starts [activity] (or gives up). */
    private fun awaitStarted(activity: Class<*>) {
        // Each call to started() drains the queue, so intents started before the target are
        // consumed too and later calls see only what came after.
        repeat(20) { if (started().any { it.component?.className == activity.name }) return; Hosting.settle() }
        throw AssertionError(activity.name + " not started")
    }

    /** The activities started since the last look, oldest first. */
    private fun started(): List<Intent> =
        generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()

    @Test
    fun pickSpainGrantLocationFavouriteARetailerAcceptPrivacyAndGoHome() {
        val server = Hosting.startServer()
        // Grants both location permissions, enables the network provider and simulates a network
        // fix at 40.5475, -3.642.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setLocationEnabled(true)
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 40.5475; longitude = -3.642 })
        DeviceGeocoder.place("Alcobendas", "ES")

        pickCountry(R.string.country_name_spain)
        awaitStarted(WelcomeFavouritesActivity::class.java)
        // The alert init request must carry the simulated latitude.
        assertTrue(server.hits().any { it.contains("/es/api/v1/alert/") && it.contains("/init/") && it.contains("lat=40.5475") })
        assertEquals("Alcobendas", UserLocationUtil.getUserLocation(app).city)

        // Robolectric only records activity starts, so each screen is launched here by hand.
        val favourites = Hosting.launch(WelcomeFavouritesActivity.buildIntent(app)).get()
        // the privacy gate comes up over it; its accept is stored
        val privacyIntent = started().single()
        assertEquals(WelcomePrivacyActivity::class.java.name, privacyIntent.component!!.className)
        val privacy = Hosting.launch(privacyIntent).get()
        privacy.findViewById<TextView>(es.galrobex.android.lib.R.id.accept_button).performClick()
        Hosting.settle()
        assertTrue(privacy.isFinishing)

        // The top retailers query must carry the simulated latitude.
        assertTrue(server.hits().any { it.contains("GetTopRetailersQuery") && it.contains("40.5475") })
        val grid = favourites.findViewById<RecyclerView>(R.id.retailers_grid)
        // measure(0, 0) passes UNSPECIFIED for both sides; the 4000-tall layout leaves room for
        // all six retailer cards to be bound.
        grid.measure(0, 0); grid.layout(0, 0, 1080, 4000)
        val names = (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() }
        // These are the retailers in the order the stub server returns them.
        assertEquals(listOf("Mercado Sol", "SuperAhorro", "ElectroMax", "TecnoPunto", "Casa Viva", "ModaNorte"), names)

        // Child 1 is SuperAhorro in the list checked above.
        grid.getChildAt(1).performClick()
        Hosting.settle()
        // the favourites service, as Android runs it (the toggle reaches it from a background thread)
        val services = mutableListOf<Intent>()
        // Collects started services over up to 20 settles until one whose TASK_TYPE extra is 16
        // has arrived; the list keeps earlier ones, because each drain removes them from the
        // queue.
        for (i in 0 until 20) {
            if (services.any { it.getIntExtra(FavouriteService.TASK_TYPE, 0) == 16 }) break
            Hosting.settle()
            services += generateSequence { shadowOf(app).nextStartedService }.toList().reversed()
        }
        // Each collected intent is run through a freshly built FavouriteService in the order
        // collected.
        services.forEach { Robolectric.buildIntentService(FavouriteService::class.java, it).create().handleIntent() }
        Hosting.settle()
        // use closes the cursor; its first row must be the retailer just tapped.
        FavouritesRepositoryImpl(app).getFavourites().use { c ->
            assertTrue(c.moveToFirst())
            assertEquals("SuperAhorro", c.getString(c.getColumnIndexOrThrow(TickerProvider.Ticker.NAME)))
        }
        // The server's state must record SuperAhorro as a subject.
        assertTrue(server.state().toString().contains("\"subject\":\"SuperAhorro\""))

        favourites.findViewById<TextView>(R.id.next_button).performClick()
        // The last activity started by Next must be Home, and onboarding_shown must be stored.
        assertEquals(HomeActivity::class.java.name, started().last().component!!.className)
        assertEquals(true, app.getSharedPreferences("main_prefs", Context.MODE_PRIVATE).getBoolean("onboarding_shown", false))

        // the next start goes straight to Home, privacy accepted
        Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        Hosting.settle()
        // After setup plus a settle, Home must be the only activity the splash started.
        assertEquals(listOf(HomeActivity::class.java.name), started().map { it.component!!.className })
        assertEquals(true, app.getSharedPreferences("user_login_pref", Context.MODE_PRIVATE).getBoolean("accepted_privacy_policy", false))
    }

    @Test
    fun locationRefusedKeepsTheCountrysBaseLocation() {
        Hosting.startServer()
        pickCountry(R.string.country_name_mexico)
        // Launches the last activity started after the country pick and answers its last
        // permission request with a denial for every permission requested.
        val dexter = Hosting.launch(started().last()).get()
        val request = shadowOf(dexter).lastRequestedPermission
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        awaitStarted(WelcomeFavouritesActivity::class.java)
        // With location refused, the stored location is Mexico's base city, marked as set by hand,
        // and the country path is "mx".
        assertEquals("Ciudad de México", UserLocationUtil.getUserLocation(app).city)
        assertTrue(UserLocationUtil.isManualLocated(app))
        assertEquals("mx", app.getSharedPreferences("main_prefs", Context.MODE_PRIVATE).getString("selectedCountryPath", null))
    }
}
