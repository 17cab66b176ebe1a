package it.jalvatia.android.ui.mainscreen

import android.view.Gravity
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import es.galrobex.android.R
import es.galrobex.android.host.Hosting
import it.jalvatia.android.JalvatiaTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : JalvatiaTest() {

    @Test
    fun mainScreenShowsTheServersPlaceFlyersAndCategories() {
        server
        val app = RuntimeEnvironment.getApplication()
        val home = Hosting.launch(MainScreenIntentBuilder().context(app).defaults().flags().build()).get() as MainActivity

        assertEquals("Madrid", home.findViewById<Toolbar>(R.id.toolbar).subtitle)
        assertEquals(app.getString(R.string.search_hint), home.findViewById<Button>(R.id.search_bar).text)
        waitFor { home.texts().any { it.contains(": ") } }
        val flyers = home.texts().filter { it.contains(": ") }
        assertEquals("SuperAhorro: Especial fin de semana SuperAhorro (2.1 km)", flyers.first())

        home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.bottom_bar_categories
        waitFor { home.texts().any { it.startsWith("Supermercados") } }
        assertTrue(home.texts().toString(), home.texts().containsAll(listOf("Supermercados: 4 flyers", "Electrónica: 4 flyers")))
        assertFalse(home.findViewById<android.view.View>(R.id.search_layout).isShown)

        // The drawer's shortcut goes back to the highlights.
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(Gravity.START)
        home.findViewById<NavigationView>(R.id.drawer_navigation).menu.performIdentifierAction(R.id.drawer_highlight, 0)
        Hosting.settle()
        assertEquals(R.id.bottom_bar_highlight, home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId)
        assertTrue(server.hits().any { it.startsWith("GET /es/jv/v1/position") })
    }
}
