/*
 * Feeds DeepLinkActivity three link shapes for a signed-up user in Madrid and checks which
 * activity each one starts and with which extras. open launches the link screen with an
 * ACTION_VIEW intent and polls the application's started activities for the result. A retailer
 * link leads to the map search, and a sector link leads to the home screen and a stored filter. An
 * offers link leads to a product search request on the server before the viewer opens.
 */
package es.galrobex.android.ui.activities

import android.content.Intent
import android.net.Uri
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.host.SignedUp
import es.galrobex.android.presentation.utils.ConfigurationUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The older deep-link screen: each link form it parses opens the screen it names. */
@RunWith(RobolectricTestRunner::class)
class OldDeepLinkTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()

    private fun open(link: String): Intent {
        Hosting.launch(Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, DeepLinkActivity::class.java))
        // Tries up to 50 rounds of 50 ms each; the return inside repeat leaves open directly,
        // which works because repeat is inline.
        repeat(50) { shadowOf(app).nextStartedActivity?.let { return it }; Hosting.settle(); Thread.sleep(50) }
        throw AssertionError("nothing opened for $link")
    }

    @Test
    fun linksOpenTheOldScreensTheyName() {
        val server = Hosting.startServer()
        SignedUp.user("es", "Madrid", 40.4306, -3.6845)

        val map = open("https://deals.example/madrid/tecnopunto/filiales-r-104")
        assertEquals(MapSearchActivity::class.java.name, map.component!!.className)
        // The retailer id follows "-r-", and the name is the path segment before it, kept in lower
        // case.
        assertEquals("104", map.getStringExtra("extra_retailer_filter"))
        assertEquals("tecnopunto", map.getStringExtra("extra_retailer_name"))

        val sector = open("https://deals.example/madrid/centro/filiales-s-3#1")
        assertEquals(HomeActivity::class.java.name, sector.component!!.className)
        // The default of -1 makes a missing selected_tab extra fail.
        assertEquals(2, sector.getIntExtra("selected_tab", -1))
        // The sector number after "-s-" is stored as the user's filter setting.
        assertEquals("3", ConfigurationUtil.getUserFilterSettings(app))

        val search = open("https://deals.example/ofertas/pan")
        assertTrue(server.hits().toString(), server.hits().any { it.contains("/api/v2/product/search") && it.contains("query=pan") })
        assertEquals(ViewerSearchProductActivity::class.java.name, search.component!!.className)
        assertEquals("pan", search.getStringExtra("query"))
    }
}
