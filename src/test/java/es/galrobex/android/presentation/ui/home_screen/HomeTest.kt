/*
 * Tests Home under Robolectric against a stub server that is shared across the whole run. openHome
 * writes the preferences and location that onboarding leaves, records how many requests the server
 * has already seen and launches Home. awaitHit then searches only the requests made after that
 * mark. Expected retailer names, unread counts and ids are read back by replaying recorded request
 * paths, so they follow the stub data. laidOutGrid forces a fixed-size layout so the grid has view
 * holders to inspect.
 */
package es.galrobex.android.presentation.ui.home_screen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import es.galrobex.android.R
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil
import es.galrobex.android.domain.entities.UserLocation
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.presentation.ui.brochure_grid.BrochureGridFragment
import es.galrobex.android.presentation.ui.brochure_grid.CatalogHolder
import es.galrobex.android.presentation.ui.brochure_grid.RecommendationsHolder
import es.galrobex.android.presentation.ui.loyalty_cards.LoyaltyCardActivity
import es.galrobex.android.presentation.ui.viewer.ViewerMainActivity
import es.galrobex.android.presentation.utils.ConfigurationUtil
import es.galrobex.android.presentation.utils.UserLocationUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()

    /** The state onboarding leaves (country, location, privacy accepted), then Home. */
    private fun openHome(city: String, lat: Double, lng: Double, intent: Intent = HomeActivity.buildIntent(app)): Activity {
        app.getSharedPreferences("main_prefs", Context.MODE_PRIVATE).edit()
            .putBoolean("onboarding_shown", true).putInt("brochure_sort", 1).commit()
        CountryUtil.setCountry(app, "es", false)
        app.getSharedPreferences("user_login_pref", Context.MODE_PRIVATE).edit().putBoolean("accepted_privacy_policy", true).commit()
        UserLocationUtil.setUserLocation(app, UserLocation(city, lat, lng))
        // The mark is taken before the launch, so Home's own startup requests fall after it and
        // earlier tests' requests fall before it.
        earlier = Hosting.startServer().hits().size
        val home = Hosting.launch(intent).get()
        // One settle lets the work the launch started run before the caller inspects Home.
        Hosting.settle()
        return home
    }

    /** Requests that reached the server before this test's Home (the server serves the whole run). */
    private var earlier = 0

    /** Lets the app work until the server has seen a request like [hit] from this test (or gives up). */
    private fun awaitHit(server: StubServer, hit: (String) -> Boolean): String {
        // Tries up to 20 times, settling between tries; if nothing matches, first on the next line
        // throws NoSuchElementException and fails the test.
        repeat(20) { server.hits().drop(earlier).firstOrNull(hit)?.let { return it }; Hosting.settle() }
        return server.hits().drop(earlier).first(hit)
    }

    /**
     * Measures exactly 1080 by 1800 and lays out, so the RecyclerView binds holders for the rows
     * that fit. Callers call it again after data changes to pick up new items.
     */
    private fun laidOutGrid(home: Activity): RecyclerView {
        val grid = home.findViewById<RecyclerView>(R.id.gridview)
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1800)
        return grid
    }

    @Test
    fun homeShowsTheOffersTabWithTheCityAndTheInboxBadge() {
        val server = Hosting.startServer()
        val home = openHome("Madrid", 40.41685, -3.7032) as HomeActivity
        // The offers tab is the BrochureGridFragment in content_frame.
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.content_frame) is BrochureGridFragment)
        assertEquals("Madrid", home.findViewById<TextView>(R.id.floating_location_text).text.toString())
        // the inbox badge shows the server's unread count for this device
        val inbox = awaitHit(server) { it.contains("/es/api/v1/inbox/" + ConfigurationUtil.getUdid(app)) }
        // Replays the inbox request and keeps "unread" as a string, so it can be compared with the
        // badge's text.
        val unread = JSONObject(URL(server.url() + inbox.substringAfter(' ')).readText()).getInt("unread").toString()
        // The lambda reads the badge again on each call, so the loop below sees updates.
        val badge = { home.findViewById<View>(R.id.menu_inbox).findViewById<TextView>(R.id.badge_text).text.toString() }
        // Polls for up to 20 settles until the badge matches; the assert after it reports the last
        // value if it never did.
        for (i in 0 until 20) if (badge() == unread) break else Hosting.settle()
        assertEquals(unread, badge())
    }

    @Test
    fun gridShowsTheServersBrochuresNearestFirstWithRecommendationsAndOpensTheViewer() {
        val server = Hosting.startServer()
        val home = openHome("Getafe", 40.3083, -3.7327)
        val firstPage = awaitHit(server) { it.contains("/es/api/v2/brochures/near") }
        Hosting.settle()
        val grid = laidOutGrid(home)
        val answer = JSONObject(URL(server.url() + firstPage.substringAfter(' ')).readText()).getJSONArray("brochures")
        // Children are taken in layout order, so holders[0] is the top row of the grid.
        val holders = (0 until grid.childCount).map { grid.getChildViewHolder(grid.getChildAt(it)) }
        assertTrue(holders[0] is RecommendationsHolder)
        // The exact class check keeps only brochure rows and leaves out the recommendations row.
        val shown = holders.filter { it.javaClass == CatalogHolder::class.java }.map { (it as CatalogHolder).retailerName.text.toString() }
        // The grid's brochures must be the answer's first ones in the server's order, as many as
        // fit on screen.
        assertEquals((0 until answer.length()).map { answer.getJSONObject(it).getString("retailerName") }.take(shown.size), shown)
        // scrolling to the end asks for the next page
        grid.scrollBy(0, 20000)
        // Scrolling far past the end must produce a near request at offset=20, the page after the
        // first one.
        awaitHit(server) { it.contains("/es/api/v2/brochures/near") && it.contains("offset=20") }

        // Tapping the first brochure row must start the viewer with the id of the answer's first
        // brochure, which is the row's position in the answer.
        holders.first { it.javaClass == CatalogHolder::class.java }.itemView.performClick()
        val viewer = shadowOf(app).nextStartedActivity
        assertEquals(ViewerMainActivity::class.java.name, viewer.component!!.className)
        assertEquals(answer.getJSONObject(0).getString("id"), viewer.getStringExtra("id"))
    }

    @Test
    fun twoReloadsAtOnceStillAskForTheSecondPageNext() {
        val server = Hosting.startServer()
        val home = openHome("Getafe", 40.3083, -3.7327) as HomeActivity
        awaitHit(server) { it.contains("/es/api/v2/brochures/near") }
        Hosting.settle()
        // a pull to refresh while the location's reload is still loading: both first pages come back
        val fragment = home.supportFragmentManager.findFragmentById(R.id.content_frame) as BrochureGridFragment
        // Two restarts in a row put two first-page loads in flight at once.
        fragment.restartLoader(true)
        fragment.restartLoader(true)
        // Elvis binds tighter than the comparison, so a missing adapter counts as 0 items; the
        // loop waits until there is more than the recommendations row.
        for (i in 0 until 20) if (laidOutGrid(home).adapter?.itemCount ?: 0 > 1) break else Hosting.settle()
        // The mark is moved past both reloads, so the offset=20 request must come from this
        // scroll.
        earlier = server.hits().size
        laidOutGrid(home).scrollBy(0, 20000)
        awaitHit(server) { it.contains("/es/api/v2/brochures/near") && it.contains("offset=20") }
    }

    @Test
    fun noBrochuresNearLeavesOnlyTheRecommendationsRow() {
        val server = Hosting.startServer()
        // A location where the stub server is expected to have no brochure nearby.
        val home = openHome("Nowhere", 0.5, 0.5)
        awaitHit(server) { it.contains("/es/api/v2/brochures/near") }
        Hosting.settle()
        // no brochure within reach: the grid keeps only the recommendations row (once the answer is in)
        for (i in 0 until 20) if (laidOutGrid(home).adapter!!.itemCount == 1) break else Hosting.settle()
        val grid = laidOutGrid(home)
        assertEquals(1, grid.adapter!!.itemCount)
        assertTrue(grid.getChildViewHolder(grid.getChildAt(0)) is RecommendationsHolder)
    }

    @Test
    fun tabOneOpensTheLoyaltyCardsOnceOverTheOffersTab() {
        // buildIntent with 1 asks Home to open on tab 1; no server is started here apart from the
        // one openHome starts.
        val home = openHome("Madrid", 40.41685, -3.7032, HomeActivity.buildIntent(app, 1)) as HomeActivity
        // the launch intent is replayed once the configuration is in
        Hosting.settle()
        // generateSequence stops at the first null, so every queued start is drained; a repeated
        // start of the loyalty cards would count as 2 and fail.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertEquals(1, started.count { it.component?.className == LoyaltyCardActivity::class.java.name })
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.content_frame) is BrochureGridFragment)
    }
}
