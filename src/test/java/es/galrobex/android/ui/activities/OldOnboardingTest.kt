/*
 * Walks the onboarding chain WelcomeActivity, WelcomeUserLocationActivity,
 * WelcomeFavouritesActivity and HomeActivity, launching each screen from the intent the previous
 * one started. next polls both the application's and the given activity's started intents, so it
 * works whichever context a screen uses to start the next one. The location permission is denied,
 * a country is chosen by spinner position and a city is chosen through a PlaceAutocomplete result.
 * The stored country and location and an alert init request are then checked before the favourites
 * grid opens. Clicking the first retailer starts services that the test runs by hand, after which
 * the server state must name that retailer.
 */
package es.galrobex.android.ui.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete
import es.galrobex.android.R
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil
import es.galrobex.android.data.service.FavouriteService
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.DeviceGeocoder
import es.galrobex.android.host.Hosting
import es.galrobex.android.presentation.utils.UserLocationUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The older layer's onboarding: no position from the Wi-Fi lookup, so the user picks Spain and a
 * city by hand; the country's server registers the device; a top retailer becomes a favourite.
 */
@RunWith(RobolectricTestRunner::class)
class OldOnboardingTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()

    private fun next(after: Activity, type: Class<*>): Intent {
        repeat(20) {
            // The application's queue is read first, and the activity's queue only when the
            // application's holds nothing.
            val intent = shadowOf(app).nextStartedActivity ?: shadowOf(after).nextStartedActivity
            // the permission dialog is started as an intent without a component
            if (intent?.component != null) return intent.also { assertEquals(type.name, it.component!!.className) }
            // A component-less intent is dropped without settling; only an empty queue lets work
            // settle before the next of the 20 rounds.
            if (intent == null) Hosting.settle()
        }
        throw AssertionError(type.name + " not started")
    }

    @Test
    fun cityByHandThenAFavourite() {
        val server = Hosting.startServer()
        // Called before any screen starts; Alcobendas and ES are what the city check below
        // expects.
        DeviceGeocoder.place("Alcobendas", "ES")

        val welcome = Hosting.launch(WelcomeActivity.createIntent(app)).get()
        welcome.findViewById<View>(R.id.button).performClick()
        val request = shadowOf(welcome).lastRequestedPermission
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        val location = Hosting.launch(next(welcome, WelcomeUserLocationActivity::class.java)).get()
        assertTrue(server.hits().any { it.contains("geolocation/v1/geolocate") })

        // Selects position 0; the stored country checked later must be "es".
        location.findViewById<Spinner>(R.id.countriesSpinner).setSelection(0)
        Hosting.settle()
        location.findViewById<View>(R.id.city).performClick()
        val picker = shadowOf(location).nextStartedActivityForResult
        // Answers the place picker as if Alcobendas at these coordinates had been chosen.
        shadowOf(location).receiveResult(picker.intent, Activity.RESULT_OK,
            PlaceAutocomplete.newResultIntent("Alcobendas", LatLng(40.5475, -3.642)))
        // The city is found by reverse geocoding on a background thread.
        val city = location.findViewById<TextView>(R.id.city)
        // Tries up to 50 rounds of 100 ms until the city field is filled.
        for (i in 0 until 50) { Hosting.settle(); if (city.text.isNotEmpty()) break; Thread.sleep(100) }
        assertEquals("Alcobendas", location.findViewById<TextView>(R.id.city).text.toString())
        location.findViewById<View>(R.id.button).performClick()
        val favouritesIntent = next(location, WelcomeFavouritesActivity::class.java)
        assertEquals("es", CountryUtil.getCountryCode(app))
        assertEquals("Alcobendas", UserLocationUtil.getUserLocation(app).city)
        // The alert init request goes to the country's path, /es/api/v1/alert/, once the location
        // is confirmed.
        assertTrue(server.hits().any { it.contains("/es/api/v1/alert/") && it.contains("/init/") })

        val favourites = Hosting.launch(favouritesIntent).get()
        val grid = favourites.findViewById<RecyclerView>(R.id.recyclerView)
        // measure(0, 0) passes UNSPECIFIED specs and the explicit layout gives the grid a size, so
        // it has children; otherwise getChildAt(0) would be null.
        grid.measure(0, 0); grid.layout(0, 0, 1080, 4000)
        val first = grid.getChildAt(0)
        val name = first.findViewById<TextView>(R.id.fragment_card_retailers_name).text.toString()
        assertTrue(name.isNotEmpty())
        first.performClick()
        Hosting.settle()
        // generateSequence stops at the first null, so this drains every service the click
        // started, and each one is run through FavouriteService with handleIntent.
        val services = generateSequence { shadowOf(app).nextStartedService }.toList()
        services.forEach { Robolectric.buildIntentService(FavouriteService::class.java, it).create().handleIntent() }
        Hosting.settle()
        // The retailer's name must appear as a "subject" in the server's stored state.
        assertTrue(server.state().toString().contains("\"subject\":\"$name\""))

        favourites.findViewById<View>(R.id.button).performClick()
        // The last button must lead to HomeActivity, which next asserts.
        next(favourites, HomeActivity::class.java)
    }
}
