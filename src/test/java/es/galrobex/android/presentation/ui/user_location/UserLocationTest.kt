/*
 * Tests the location screen that Home's city label opens, for a user signed up in Madrid.
 * openLocationFromHome starts the server, resets configuration, launches Home, taps the label and
 * launches the intent it recorded. searchCity answers the place picker's request with the first
 * locality the API suggests for the typed text, or with a cancel when there is none. back finishes
 * the screen and delivers its result to Home between a pause and a resume, as Android orders them.
 * Tests check the stored location, the labels and the requests sent.
 */
package es.galrobex.android.presentation.ui.user_location

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.widget.Spinner
import java.time.Duration
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete
import es.galrobex.android.R
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.host.SignedUp
import es.galrobex.android.presentation.ui.home_screen.HomeActivity
import es.galrobex.android.presentation.utils.BasicConfig
import es.galrobex.android.presentation.utils.UserLocationUtil
import es.galrobex.android.data.api.GalrobexApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AlertDialog
import es.galrobex.android.host.DeviceGeocoder
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class UserLocationTest : AppTest() {

    /**
     * Built as each test instance is created, so every test starts from a user in Madrid.
     */
    private val app = SignedUp.user("es", "Madrid", 40.41685, -3.7032)
    private lateinit var server: StubServer

    /** Home, and the location screen its city label opens (for a result). */
    private lateinit var opened: android.content.Intent
    /**
     * Kept so that back() can pause and resume Home around the result.
     */
    private lateinit var homeController: org.robolectric.android.controller.ActivityController<out Activity>

    private fun openLocationFromHome(): Pair<HomeActivity, Activity> {
        server = Hosting.startServer()
        BasicConfig.resetBasicConfiguration(app) // as the splash screen does on a start
        homeController = Hosting.launch(HomeActivity.buildIntent(app))
        val home = homeController.get() as HomeActivity
        home.findViewById<TextView>(R.id.floating_location_text).performClick()
        // Saved in opened, because the result must be delivered against the same intent.
        opened = shadowOf(home).nextStartedActivity
        assertEquals(UserLocationActivity::class.java.name, opened.component!!.className)
        return home to Hosting.launch(opened).get()
    }

    /** The picker as the user works it: types the name, gets the server's localities, picks the first or backs out. */
    private fun searchCity(screen: Activity, typed: String) {
        // Tapping the city field must start the place autocomplete for a result.
        screen.findViewById<TextView>(R.id.city).performClick()
        val picker = shadowOf(screen).nextStartedActivityForResult
        assertEquals(PlaceAutocomplete.ACTION_AUTOCOMPLETE, picker.intent.action)
        // The suggestions come from the app's API call for the typed text, so they follow the stub
        // server's data.
        val found = GalrobexApi.localizationSuggest(typed, app).getJSONArray("localities")
        if (found.length() == 0) {
            // No locality found: the picker is cancelled with no data.
            shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_CANCELED, null)
        } else {
            val city = found.getJSONObject(0)
            // The locality's lat and lng are strings in the answer and are parsed into the LatLng.
            shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, PlaceAutocomplete.newResultIntent(
                city.getString("name"), LatLng(city.getString("lat").toDouble(), city.getString("lng").toDouble())))
        }
        Hosting.settle()
    }

    /** Back to Home with the screen's result, as Android returns it. */
    private fun back(home: HomeActivity, screen: Activity) {
        // Finishing fixes the screen's result code and data, which the shadow then reads.
        screen.finish()
        val result = shadowOf(screen)
        // Home is paused before the result and resumed after it, the order Android delivers
        // results in.
        homeController.pause()
        shadowOf(home).receiveResult(opened, result.resultCode, result.resultIntent)
        homeController.resume()
        Hosting.settle()
    }

    @Test
    fun choosingAnotherCityStoresItAndHomeReloadsNearestToIt() {
        // located by the device in Madrid when Home starts
        UserLocationUtil.setMode(app, UserLocationUtil.Mode.AUTOLOCATED)
        DeviceGeocoder.place("Madrid", "ES")
        val (home, screen) = openLocationFromHome()
        searchCity(screen, "Getaf")
        // The screen's field and the stored location both show the first suggestion for "Getaf".
        assertEquals("Getafe", screen.findViewById<TextView>(R.id.city).text.toString())
        assertEquals("Getafe", UserLocationUtil.getUserLocation(app).city)

        // Marks the hit count so only requests made after returning are checked.
        val before = server.hits().size
        back(home, screen)
        repeat(10) { Hosting.settle() }
        // A brochures request must carry Getafe's latitude, matched on its first digits.
        assertTrue(server.hits().drop(before).toString(), server.hits().drop(before).any { it.contains("/es/api/v2/brochures/") && it.contains("lat=40.308") })
        assertEquals("Getafe", home.findViewById<TextView>(R.id.floating_location_text).text.toString())
    }

    @Test
    fun aCityChosenByHandShowsOnHomeOnceItIsBack() {
        DeviceGeocoder.place("Madrid", "ES") // where the device is; the user's city was set by hand
        val (home, screen) = openLocationFromHome()
        searchCity(screen, "Getaf")
        back(home, screen)
        assertEquals("Getafe", home.findViewById<TextView>(R.id.floating_location_text).text.toString())
    }

    @Test
    fun aSearchThatFindsNoCityKeepsTheLocation() {
        val (_, screen) = openLocationFromHome()
        searchCity(screen, "Atlantis")
        // A search with no locality leaves both the field and the stored city on Madrid.
        assertEquals("Madrid", screen.findViewById<TextView>(R.id.city).text.toString())
        assertEquals("Madrid", UserLocationUtil.getUserLocation(app).city)
    }

    @Test
    fun choosingAnotherCountrySwitchesItsConfigurationAndAlerts() {
        val (_, screen) = openLocationFromHome()
        val before = server.hits().size
        // Selects the spinner entry for the "mx" country path.
        screen.findViewById<Spinner>(R.id.spinner_countries).setSelection(CountryUtil.getCountryIndexForPath("mx"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // the spinner lays out its new choice
        Hosting.settle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        repeat(5) { Hosting.settle() }
        assertEquals("mx", CountryUtil.getCountryPath(app))
        val hits = server.hits().drop(before)
        // An alert init request must go out under the new country's path.
        assertTrue(hits.toString(), hits.any { it.contains("/mx/") && it.contains("/alert/") && it.contains("/init/") })
        // the stored location is the new country's own
        assertEquals(CountryUtil.getBaseLocationForCountry(app).city, UserLocationUtil.getUserLocation(app).city)
        // The screen's city field shows the same city as the stored location.
        assertEquals(UserLocationUtil.getUserLocation(app).city, screen.findViewById<TextView>(R.id.city).text.toString())
    }
}
