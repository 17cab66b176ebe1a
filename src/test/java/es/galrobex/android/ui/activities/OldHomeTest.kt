/*
 * Runs HomeActivity against the test server along three paths. The first test sets a Madrid
 * location, launches the screen and reads the brochure grid. It then hands the running activity a
 * new intent naming inbox message 2 and reads the inbox that replaces the grid in frame_container.
 * The second test switches to the Settings tab, clicks the Malls row, then leaves and returns to
 * see that the row is still unchecked; the third test delivers a push with tab 7. Each fragment
 * check reads whatever occupies frame_container, after a Hosting.settle() that follows the switch.
 */
package es.galrobex.android.ui.activities

import android.support.v7.widget.RecyclerView
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import es.galrobex.android.R
import es.galrobex.android.domain.entities.UserLocation
import es.galrobex.android.fragment.BrochureGridFragment
import es.galrobex.android.fragment.InboxFragment
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.presentation.utils.UserLocationUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The older home screen: it opens on the server's brochures, and a push naming an inbox message
 * marks that message read on the server and shows the inbox tab with the server's messages; its
 * Settings tab shows the preferences, and a switch turned off stays off.
 */
@RunWith(RobolectricTestRunner::class)
class OldHomeTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Reads only the rows currently attached as children of the RecyclerView, not the whole
     * adapter, so rows that are not attached are missed.
     */
    private fun texts(list: RecyclerView, id: Int) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    @Test
    fun opensOnBrochuresAndInboxPushShowsInbox() {
        val server = Hosting.startServer()
        // the brochures are those within reach of the user's location
        UserLocationUtil.setUserLocation(app, UserLocation("Madrid", 40.41685, -3.7032))
        val home = Hosting.launch(HomeActivity.createIntent(app)).get() as HomeActivity

        assertTrue(home.supportFragmentManager.findFragmentById(R.id.frame_container) is BrochureGridFragment)
        // The grid must list Mercado Sol among the retailers for that location.
        val retailers = texts(home.findViewById(R.id.brochures_grid), R.id.grid_brochure_item_retailer)
        assertTrue(retailers.toString(), retailers.contains("Mercado Sol"))
        assertTrue(server.hits().toString(), server.hits().any { it.contains("/api/v2/brochures/popular") })

        // The inbox id travels as a String extra, and onNewIntent is called directly on the
        // running activity instead of relaunching it.
        home.onNewIntent(HomeActivity.createIntent(app).putExtra("xinboxId", "2"))
        Hosting.settle()

        assertTrue(home.supportFragmentManager.findFragmentById(R.id.frame_container) is InboxFragment)
        val messages = texts(home.findViewById(R.id.recyclerView_inbox), R.id.inbox_title)
        // These are the three attached rows, as read through texts.
        assertEquals(3, messages.size)
        assertTrue(messages.toString(), messages.any { it.startsWith("Nuevo folleto de Mercado Sol") })
        assertTrue(server.hits().toString(), server.hits().any { it.contains("/read/2") })
    }

    @Test
    fun settingsTabShowsThePreferencesAndKeepsASwitchOff() {
        Hosting.startServer()
        val home = Hosting.launch(HomeActivity.createIntent(app)).get() as HomeActivity
        fun openSettings(): ListView {
            home.selectTab(7, R.id.nav_ajustes) // Settings in the drawer
            Hosting.settle()
            // The settings fragment's root view is cast to ListView, and any other view type makes
            // the cast fail.
            return home.supportFragmentManager.findFragmentById(R.id.frame_container)!!.view as ListView
        }
        // Finds the single row titled "Malls"; single() fails on zero rows or several.
        fun malls(list: ListView) = (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(android.R.id.title).text == "Malls" }

        val settings = openSettings()
        assertEquals(listOf("Alerts", "Recommend the app", "Interactive", "Malls"),
            (0 until settings.childCount).map { settings.getChildAt(it).findViewById<TextView>(android.R.id.title).text.toString() })
        val row = malls(settings)
        assertTrue(row.findViewById<CheckBox>(android.R.id.checkbox).isChecked)
        // Passing indexOfChild as the position holds only while the list shows its first row at
        // the top.
        settings.performItemClick(row, settings.indexOfChild(row), 0)

        // Leaving for the offers tab and reopening Settings builds the row again, so the final
        // check reads the kept value, not the clicked view.
        home.selectTab(0, R.id.nav_ofertas)
        Hosting.settle()
        assertFalse(malls(openSettings()).findViewById<CheckBox>(android.R.id.checkbox).isChecked)
    }

    @Test
    fun alertsTabPushShowsTheAlerts() {
        Hosting.startServer()
        val home = Hosting.launch(HomeActivity.createIntent(app)).get() as HomeActivity
        home.onNewIntent(HomeActivity.createIntent(app).putExtra("tab", 7)) // a push naming ALERTS
        Hosting.settle()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.frame_container) is unnamed.AlertFragment)
    }
}
