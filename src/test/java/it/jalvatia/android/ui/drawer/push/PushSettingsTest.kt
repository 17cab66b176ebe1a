/*
 * Drives the push settings screen under Robolectric and checks what the fake server stores for
 * this install. The first test reaches the screen from the main screen's drawer, turns off one
 * push type and one category, and then turns everything off. That last step goes through a
 * confirmation activity whose result is handed back by hand. The second test points the API at an
 * endpoint that cannot be reached, flips a switch, and checks that nothing throws on any thread
 * and the screen does not finish. Both tests find list rows by their exact text through row, and
 * waitFor polls until the server or the screen catches up.
 */
package it.jalvatia.android.ui.drawer.push

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonObject
import es.galrobex.android.R
import es.galrobex.android.host.Hosting
import it.jalvatia.android.JalvatiaTest
import it.jalvatia.android.analytics.install.InstallAnalytics
import it.jalvatia.android.ui.drawer.push.settings.PushSettingsActivity
import it.jalvatia.android.ui.mainscreen.MainScreenIntentBuilder
import it.jalvatia.android.ui.mainscreen.featurediscovery.FeatureDiscoveryActivity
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
class PushSettingsTest : JalvatiaTest() {

    /**
     * Only the device and pushSettings levels are null-safe, so this returns null while the server
     * has no entry for the key "es:" plus this install's id, or no settings under it; the waits
     * below rely on that.
     */
    private fun stored(): JsonObject? = server.state().getAsJsonObject("devices")
        .getAsJsonObject("es:" + InstallAnalytics.installId())?.getAsJsonObject("pushSettings")

    /** The drawer opens the push settings; a push type and a category switched off, then all, reach the server. */
    @Test
    fun pushSettingsFromTheDrawerReachTheServer() {
        // Reads the server property before the app starts, so whatever its getter sets up is in
        // place first.
        server
        val app = RuntimeEnvironment.getApplication()
        val home = Hosting.launch(MainScreenIntentBuilder().context(app).defaults().flags().build()).get()
        home.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START)
        home.findViewById<NavigationView>(R.id.drawer_navigation).menu.performIdentifierAction(R.id.drawer_push_settings, 0)
        // Drains started intents until the push settings one, skipping any the main screen started
        // earlier. A null from nextStarted ends the sequence, and first then throws.
        val started = generateSequence { nextStarted() }.first { it.component?.className == PushSettingsActivity::class.java.name }
        val screen = Hosting.launch(started).get()
        // The category summary appears only once the settings have loaded, so it marks the screen
        // as ready.
        waitFor { screen.texts().any { it.startsWith("Categories:") } }
        assertTrue(screen.texts().toString(), screen.texts().containsAll(listOf("Notification settings", "New flyers near you", "Categories: 4 of 4 notify you", "Supermercados")))

        screen.row("New flyers near you").performClick()
        screen.row("Supermercados").performClick()
        // Waits for both writes to reach the server: the bitmask drops to 3 and exactly one
        // category is listed as disabled.
        waitFor { stored()?.get("bitmask")?.asInt == 3 && stored()!!.getAsJsonArray("disabledCategories").size() == 1 }
        assertEquals(3, stored()!!["bitmask"].asInt)
        // frame runs inside the wait so the list can rebind its rows; the summary moves from 4 of
        // 4 to 3 of 4 only after that.
        waitFor { frame(); "Categories: 3 of 4 notify you" in screen.texts() }
        assertTrue(screen.texts().toString(), "Categories: 3 of 4 notify you" in screen.texts())

        // Turning everything off first asks through FeatureDiscoveryActivity. Robolectric only
        // records that start, so RESULT_OK is delivered to the screen as if the user had
        // confirmed.
        screen.row("Turn off all notifications").performClick()
        val ask = nextStarted()
        assertEquals(FeatureDiscoveryActivity::class.java.name, ask.component!!.className)
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, Intent())
        waitFor { stored()!!["bitmask"].asInt == 0 }
        // The cast works because a switch row is itself the SwitchCompat, a TextView subclass that
        // row matches by text; the wait lets the rows rebind before the check.
        waitFor { frame(); !(screen.row("Shopping list reminders") as SwitchCompat).isChecked }
        assertFalse((screen.row("New flyers near you") as SwitchCompat).isChecked)
    }

    /** A push type switched while the server cannot be reached leaves the screen running. */
    @Test
    fun pushTypeSwitchedOfflineKeepsTheScreen() {
        server
        val app = RuntimeEnvironment.getApplication()
        // Launches the screen directly, without going through the drawer.
        val screen = Hosting.launch(Intent().setClassName(app, PushSettingsActivity::class.java.name)).get()
        waitFor { screen.texts().any { it.startsWith("Categories:") } }
        // commit writes synchronously, so the unreachable api_url is in place before the click
        // sends its request.
        app.getSharedPreferences("debug_options", Context.MODE_PRIVATE).edit().putString("api_url", "http://127.0.0.1:9").commit()
        val crashes = mutableListOf<Throwable>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // Collects uncaught exceptions instead of letting them end the run; the finally restores
        // the previous handler so later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            screen.row("New flyers near you").performClick()
            // Settles several times so the failed request and its callbacks get a chance to run.
            repeat(8) { Hosting.settle() }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        // Comparing against an empty list prints any collected throwables when the assertion
        // fails.
        assertEquals(emptyList<Throwable>(), crashes)
        assertFalse(screen.isFinishing)
    }

    /** Lets the list lay out its changed rows. */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** The list row showing text, scrolled into view. */
    private fun Activity.row(text: String): View {
        val list = findViewById<RecyclerView>(R.id.recycler_view)
        // Only direct children of the list that are TextViews with exactly this text match; a row
        // whose root is a layout never matches.
        fun find(): View? = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { (it as? TextView)?.text?.toString() == text }
        find()?.let { return it }
        // Tries the current viewport first, then the top, then the bottom. A row visible at
        // neither end fails at the final !!.
        list.scrollToPosition(0)
        Hosting.settle()
        find()?.let { return it }
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        Hosting.settle()
        return find()!!
    }
}
