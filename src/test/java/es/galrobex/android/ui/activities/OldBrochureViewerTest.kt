/*
 * Opens brochure 1001 with trafficSource "Home", as the old home's grid does, and checks each user
 * step against both the screen state and the requests the test server recorded. The first load
 * sets the toolbar title and the page counter, and it requests the brochure, its first page image
 * and a view tracking call. A pager move, a share and the favourite menu item follow in that
 * order, so the link is shared while the pager stands at index 1.
 */
package es.galrobex.android.ui.activities

import android.content.Intent
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import es.galrobex.android.R
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The older layer's brochure viewer, opened as the old home's brochure grid opens it. */
@RunWith(RobolectricTestRunner::class)
class OldBrochureViewerTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun brochureOpensTurnsItsPagesSharesAPageAndMakesTheRetailerAFavourite() {
        val server = Hosting.startServer()
        val intent = Intent(app, ViewerMainActivity::class.java).putExtra("id", "1001").putExtra("trafficSource", "Home")
        val viewer = Hosting.launch(intent).get() as ViewerMainActivity

        val pageNumber = viewer.findViewById<TextView>(R.id.viewer_page_number)
        assertEquals("Mercado Sol", viewer.findViewById<Toolbar>(R.id.toolbar).title.toString())
        // The counter reads current page / page count, so the server's brochure 1001 has 4 pages.
        assertEquals("1 / 4", pageNumber.text.toString())
        // Every request check passes the whole hit list as its message, so a failure shows what
        // was requested.
        assertTrue(server.hits().toString(), server.hits().any { it.contains("/api/v1/brochure/1001?") })
        assertTrue(server.hits().toString(), server.hits().any { it.contains("/img/page/es-1001-1/") })
        assertTrue(server.hits().toString(), server.hits().any { it.contains("/api/v1/track/view") && it.contains("source=Home") })

        // Pager index 1 is page 2, as the counter and the statPageTurn/2/ request then show.
        viewer.viewPager.currentItem = 1
        Hosting.settle()
        assertEquals("2 / 4", pageNumber.text.toString())
        assertTrue(server.hits().toString(), server.hits().any { it.contains("/statPageTurn/2/") })

        viewer.findViewById<View>(R.id.viewer_action_bar_share).performClick()
        // The share button starts a chooser; the actual share intent sits inside it under
        // EXTRA_INTENT.
        val share = shadowOf(viewer).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text must begin with the test server's URL and end with "-1001/1", taken
        // while the pager is at index 1.
        assertTrue(text, text.startsWith(server.url()) && text.endsWith("-1001/1"))

        shadowOf(viewer).clickMenuItem(R.id.item_favourite)
        Hosting.settle()
        // The favourite request carries the retailer's name form-encoded, so the space becomes
        // "+".
        assertTrue(server.hits().toString(), server.hits().any { it.contains("/register/SEARCH/Mercado+Sol/") })
    }
}
