/*
 * Runs a Robolectric test against the stub server for a user placed in Spain near Getafe, as
 * onboarding would leave them. The user opens the filter screen over Home, turns off the location
 * header's choices, picks the sector of the nearest brochure and confirms. Expected values are
 * read back from the server by replaying the request paths the app recorded, so they follow the
 * stub data. Home is paused while the filter screen runs and resumed after the confirm. The test
 * then waits for the sector-filtered request and compares the laid-out grid with that answer.
 */
package es.galrobex.android.presentation.ui.home_screen

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import es.galrobex.android.R
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil
import es.galrobex.android.domain.entities.UserLocation
import es.galrobex.android.presentation.utils.BasicConfig
import es.galrobex.android.presentation.utils.UserLocationUtil
import org.robolectric.RuntimeEnvironment
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.presentation.ui.activities.FilterActivity
import es.galrobex.android.presentation.ui.brochure_grid.CatalogHolder
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class FilterTest : AppTest() {

    @Test
    fun pickingASectorNarrowsHomesGridToThatSector() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("main_prefs", Context.MODE_PRIVATE).edit()
            .putBoolean("onboarding_shown", true).putInt("brochure_sort", 1).commit()
        CountryUtil.setCountry(app, "es", false)
        app.getSharedPreferences("user_login_pref", Context.MODE_PRIVATE).edit().putBoolean("accepted_privacy_policy", true).commit()
        UserLocationUtil.setUserLocation(app, UserLocation("Getafe", 40.3083, -3.7327))
        val server = Hosting.startServer()
        BasicConfig.resetBasicConfiguration(app) // as the splash screen does on a start
        // The server serves the whole run, so this mark makes awaitHit ignore requests made by
        // earlier tests.
        val earlier = server.hits().size
        // A curried matcher: near("sectorFilter=7") gives a predicate that accepts a recorded hit
        // only if it contains both the v2 brochures path and "sectorFilter=7".
        val near = { extra: String -> { h: String -> h.contains("/es/api/v2/brochures") && h.contains(extra) } }
        fun awaitHit(hit: (String) -> Boolean): String {
            repeat(20) { server.hits().drop(earlier).firstOrNull(hit)?.let { return it }; Hosting.settle() }
            return server.hits().drop(earlier).firstOrNull(hit) ?: error(server.hits().drop(earlier).joinToString("\n"))
        }
        // Hits are recorded as "METHOD path", so the text after the first space is the path;
        // fetching it again returns the JSON the app received, and its "brochures" array is
        // returned.
        fun answer(hit: String): JSONArray = JSONObject(URL(server.url() + hit.substringAfter(' ')).readText()).getJSONArray("brochures")
        val home = Hosting.launch(HomeActivity.buildIntent(app))
        // the sector of the nearest brochure the server has for the user
        val sector = answer("GET /es/api/v2/brochures/near?lat=40.3083&lng=-3.7327").getJSONObject(0).getJSONObject("sector")

        home.pause()
        val filter = Hosting.launch(Intent(app, FilterActivity::class.java)).get()
        val list = filter.findViewById<ListView>(android.R.id.list)
        list.getChildAt(0).findViewById<View>(R.id.header_filter_location).performClick() // all off
        // Builds each row's view from the adapter, because the ListView only has children for rows
        // on screen, and takes the first position whose text equals the sector's name; first
        // throws if no row matches.
        val row = (0 until list.adapter.count).first { list.adapter.getView(it, null, list).findViewById<TextView?>(R.id.text)?.text == sector.getString("name") }
        list.performItemClick(list.adapter.getView(row, null, list), row, 0)
        // Confirms through the options menu item, as a tap on the toolbar action would.
        shadowOf(filter).clickMenuItem(R.id.menu_filter_confirm)
        home.resume()
        Hosting.settle()

        val filtered = answer(awaitHit(near("sectorFilter=" + sector.getString("id"))))
        val grid = home.get().findViewById<RecyclerView>(R.id.gridview)
        // A fixed 1080 by 1800 measure and layout makes the RecyclerView bind holders for the rows
        // that fit; without it the grid has no children to inspect.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1800)
        // The class is compared exactly, so only CatalogHolder rows are kept and other holders,
        // such as a recommendations row, are skipped.
        val shown = (0 until grid.childCount).map { grid.getChildViewHolder(grid.getChildAt(it)) }
            .filter { it.javaClass == CatalogHolder::class.java }.map { (it as CatalogHolder).retailerName.text.toString() }
        assertTrue(shown.isNotEmpty())
        // The names shown must be the answer's first retailers in order; with 6 catalog rows on
        // screen they must equal brochures 0 to 5.
        assertEquals((0 until filtered.length()).map { filtered.getJSONObject(it).getString("retailerName") }.take(shown.size), shown)
        // Every brochure the server returned for the filtered request must belong to the chosen
        // sector.
        assertTrue((0 until filtered.length()).all { filtered.getJSONObject(it).getJSONObject("sector").getString("id") == sector.getString("id") })
    }
}
