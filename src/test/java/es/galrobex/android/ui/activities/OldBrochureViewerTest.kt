package es.galrobex.android.ui.activities

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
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

/** The older layer's brochure viewer, opened from the old home's brochure grid. */
@RunWith(RobolectricTestRunner::class)
class OldBrochureViewerTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun gridBrochureOpensInTheViewerPagesTurnAndSharesItsPage() {
        val server = Hosting.startServer()
        val home = Hosting.launch(HomeActivity.createIntent(app)).get() as HomeActivity
        val grid = home.findViewById<RecyclerView>(R.id.brochures_grid)
        (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.grid_brochure_item_retailer).text.toString() == "Mercado Sol" }
            .performClick()
        val opened = shadowOf(home).nextStartedActivityForResult
        assertEquals(ViewerMainActivity::class.java.name, opened.intent.component!!.className)
        val id = opened.intent.getStringExtra("id")!!

        val viewer = Hosting.launch(opened.intent).get() as ViewerMainActivity
        val pageNumber = viewer.findViewById<TextView>(R.id.viewer_page_number)
        assertEquals("Mercado Sol", viewer.findViewById<Toolbar>(R.id.toolbar).title.toString())
        assertEquals("1 / 4", pageNumber.text.toString()) // both of its brochures have 4 pages
        assertTrue(server.hits().toString(), server.hits().any { it.contains("/api/v1/brochure/$id?") })
        assertTrue(server.hits().toString(), server.hits().any { it.contains("/api/v1/track/view") })

        viewer.viewPager.currentItem = 1
        Hosting.settle()
        assertEquals("2 / 4", pageNumber.text.toString())

        viewer.findViewById<android.view.View>(R.id.viewer_action_bar_share).performClick()
        val share = shadowOf(viewer).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!, share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("-$id/1"))
    }
}
