/*
 * Exercises the main screen against the fake server. It covers the toolbar place, the highlights
 * flyers, the categories tab and the drawer shortcut back, and follows flyer and category taps
 * through the deep-link dispatcher. It also checks a category with no flyers and the flyer list
 * after a new place is chosen in location settings. Texts containing ": " stand for list entries,
 * such as "retailer: title (distance)" or "category: N flyers". tap drains earlier started intents
 * so it returns the one its click started, and follow resolves that intent as Android would before
 * launching the target.
 */
package it.jalvatia.android.ui.mainscreen

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import es.galrobex.android.R
import es.galrobex.android.host.Hosting
import it.jalvatia.android.JalvatiaTest
import it.jalvatia.android.ui.drawer.location.settingslocation.SettingsLocationActivity
import it.jalvatia.android.ui.viewer.landingactivity.view.LandingFlyerActivity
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
class MainScreenTest : JalvatiaTest() {

    @Test
    fun mainScreenShowsTheServersPlaceFlyersAndCategories() {
        server
        val app = RuntimeEnvironment.getApplication()
        // The cast makes the launch fail at once if the builder produces some other activity.
        val home = Hosting.launch(MainScreenIntentBuilder().context(app).defaults().flags().build()).get() as MainActivity

        assertEquals("Madrid", home.findViewById<Toolbar>(R.id.toolbar).subtitle)
        assertEquals(app.getString(R.string.search_hint), home.findViewById<Button>(R.id.search_bar).text)
        // Waits for the first flyer line, since the flyers load after the screen starts.
        waitFor { home.texts().any { it.contains(": ") } }
        val flyers = home.texts().filter { it.contains(": ") }
        // Checks the first flyer line exactly, including its distance in km.
        assertEquals("SuperAhorro: Especial fin de semana SuperAhorro (2.1 km)", flyers.first())

        // Setting selectedItemId switches tabs as a tap on the bottom bar would.
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.bottom_bar_categories
        waitFor { home.texts().any { it.startsWith("Supermercados") } }
        assertTrue(home.texts().toString(), home.texts().containsAll(listOf("Supermercados: 4 flyers", "Electrónica: 4 flyers")))
        // The search layout is hidden while the categories tab is showing.
        assertFalse(home.findViewById<android.view.View>(R.id.search_layout).isShown)

        // The drawer's shortcut goes back to the highlights.
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(Gravity.START)
        home.findViewById<NavigationView>(R.id.drawer_navigation).menu.performIdentifierAction(R.id.drawer_highlight, 0)
        Hosting.settle()
        assertEquals(R.id.bottom_bar_highlight, home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId)
        // Checks that the position endpoint was requested during this run.
        assertTrue(server.hits().any { it.startsWith("GET /es/jv/v1/position") })
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Depth-first search for the first shown TextView whose text matches exactly, or null; isShown
     * keeps lines on hidden tabs from matching.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text && isShown -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    /** The line tapped on the screen, and the activity that the tap started. */
    private fun Activity.tap(text: String): Intent {
        // Empties the started-intent queue so the intent returned below can only come from this
        // click.
        while (nextStarted() != null) continue
        // The !! fails the test when no shown view carries the text.
        window.decorView.withText(text)!!.performClick()
        Hosting.settle()
        return nextStarted()
    }

    /** The app link as Android delivers it: to the deep-link dispatcher, which starts the screen it names. */
    private fun follow(link: Intent): Activity {
        // Resolves the link through the package manager to the activity registered for it; the !!
        // fails if none is registered.
        val dispatcher = app.packageManager.resolveActivity(link, 0)!!.activityInfo
        Hosting.launch(link.setClassName(dispatcher.packageName, dispatcher.name))
        // The dispatcher starts its target asynchronously, so the test waits until a started
        // intent is queued.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        return Hosting.launch(nextStarted()).get()
    }

    @Test
    fun aFlyerTappedOpensInTheViewerAndACategoryItsFlyers() {
        server
        val home = Hosting.launch(MainScreenIntentBuilder().context(app).defaults().flags().build()).get() as MainActivity
        waitFor { home.texts().any { it.contains(": ") } }

        val flyer = home.tap("SuperAhorro: Especial fin de semana SuperAhorro (2.1 km)")
        // The flyer tap starts a jalvatia link that carries the flyer's id.
        assertEquals("jalvatia://flyers/1008", flyer.dataString)
        val viewer = follow(flyer) as LandingFlyerActivity
        // The viewer sets its title once the flyer loads; the subtitle is then expected to be the
        // flyer's title.
        waitFor { viewer.supportActionBar?.title != null }
        assertEquals("Especial fin de semana SuperAhorro", viewer.supportActionBar!!.subtitle)

        home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.bottom_bar_categories
        waitFor { home.texts().any { it.startsWith("Electrónica") } }
        val category = home.tap("Electrónica: 4 flyers")
        assertEquals("jalvatia://categories/2", category.dataString)
        val opened = follow(category)
        waitFor { opened.texts().any { it.startsWith("ElectroMax: ") } }
        // The category screen must show the category name and no line from the retailer of the
        // first highlights flyer.
        assertTrue(opened.texts().toString(), "Electrónica" in opened.texts() && opened.texts().none { it.startsWith("SuperAhorro: ") })
    }

    @Test
    fun aCategoryWithNoFlyersSaysSo() {
        server
        // tab opens the main screen directly on categories, instead of using defaults.
        val home = Hosting.launch(MainScreenIntentBuilder().context(app).tab(R.id.bottom_bar_categories).flags().build()).get()
        waitFor { home.texts().any { it.startsWith("Juguetes") } }
        // A category whose line says 0 flyers opens to the empty-list message.
        val opened = follow(home.tap("Juguetes: 0 flyers"))
        val none = app.getString(R.string.tab_category_no_flyers)
        waitFor { none in opened.texts() }
        assertTrue(opened.texts().toString(), "Juguetes" in opened.texts() && none in opened.texts())
    }

    @Test
    fun backFromTheLocationSettingsWithANewPlaceTheTabListsTheFlyersNearIt() {
        server
        // With the location allowed, a tap on the place opens its settings.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Keeps the controller so the main screen can be paused and resumed around the returned
        // result.
        val controller = Hosting.launch(MainScreenIntentBuilder().context(app).defaults().flags().build())
        val home = controller.get() as MainActivity
        waitFor { home.texts().any { it.contains(": ") } }
        while (nextStarted() != null) continue
        home.findViewById<Toolbar>(R.id.toolbar).performClick()
        val settings = nextStarted()

        // The place chosen by its postal code, as the user picks it in the location settings.
        val screen = Hosting.launch(settings).get() as SettingsLocationActivity
        // Typing a postal code fills the predictions list that the wait below watches.
        screen.findViewById<TextView>(R.id.search_location_field).text = "28015"
        val places = screen.findViewById<ViewGroup>(R.id.location_settings_predictions)
        waitFor { places.isShown && places.childCount > 0 }
        places.getChildAt(0).performClick()
        // Each poll advances the main looper by 250 ms, so delayed work up to the screen finishing
        // can run.
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Pausing, delivering the result and then resuming follows the order in which Android
        // returns to a screen from one it started.
        controller.pause()
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, shadowOf(screen).resultIntent)
        controller.resume()

        // Waits until the first flyer line belongs to the retailer near the new place, listed at
        // 0.0 km.
        waitFor { home.texts().first { it.contains(": ") }.startsWith("ElectroMax: ") }
        assertEquals("ElectroMax: Ofertas de la semana ElectroMax (0.0 km)", home.texts().first { it.contains(": ") })
    }
}
