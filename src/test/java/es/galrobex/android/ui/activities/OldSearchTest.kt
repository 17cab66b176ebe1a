/*
 * Opens SearchActivity with ACTION_VIEW whose data is the bare query "pan", waits for the grid's
 * adapter to fill, and then checks the search request, the hits and the two header texts. The
 * count text must equal the number of ResultEntry items in the adapter, not the adapter's full
 * count.
 */
package es.galrobex.android.ui.activities

import android.content.Intent
import android.net.Uri
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import com.etsy.android.grid.StaggeredGridView
import es.galrobex.android.R
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.host.SignedUp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.ResultEntry

/** The older search: a query, as the old home's search push brings it, shows the server's hits near the user. */
@RunWith(RobolectricTestRunner::class)
class OldSearchTest : AppTest() {

    @Test
    fun queryShowsTheServersHits() {
        val server = Hosting.startServer()
        SignedUp.user("es", "Madrid", 40.4306, -3.6845)
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)
            .setAction(Intent.ACTION_VIEW).setData(Uri.parse("pan"))
        val activity = Hosting.launch(intent).get() as AppCompatActivity
        val grid = activity.findViewById<StaggeredGridView>(R.id.grid_view)
        // Checks the adapter for null before reading its count, for up to 50 rounds of 100 ms.
        for (i in 0 until 50) { Hosting.settle(); if (grid.adapter != null && grid.adapter.count > 0) break; Thread.sleep(100) }

        assertTrue(server.hits().toString(), server.hits().any { it.contains("/api/v2/product/search") && it.contains("query=pan") })
        // filterIsInstance drops adapter items that are not ResultEntry.
        val hits = (0 until grid.adapter.count).map { grid.adapter.getItem(it) }.filterIsInstance<ResultEntry>()
        // isNotEmpty comes first, since all() is true for an empty list.
        assertTrue(hits.isNotEmpty() && hits.all { it.highlighting.contains("Pan", ignoreCase = true) })
        assertEquals(hits.size.toString(), activity.findViewById<TextView>(R.id.count_text).text.toString())
        assertEquals("Results for pan", activity.findViewById<TextView>(R.id.heading_text).text.toString())
    }
}
