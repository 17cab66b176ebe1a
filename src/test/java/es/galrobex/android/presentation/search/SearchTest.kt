/*
 * Robolectric checks of the search flow against the stub server. They cover suggestions while
 * typing, a submitted product query opening the product viewer, a retailer opening its brochures,
 * and the empty and no-match states. Tests start SearchActivity through search(), take the viewer
 * intents it queued with started(), and launch them. until() polls for results that arrive later
 * over the network. texts() and lists() walk the view tree to read what is shown. hits() counts
 * only requests made after this instance was built.
 */
package es.galrobex.android.presentation.search

import android.app.Activity
import android.app.SearchManager
import android.app.SearchableInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import es.galrobex.android.R
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.presentation.ui.search.SearchActivity
import es.galrobex.android.presentation.ui.viewer.ViewerMainActivity
import es.galrobex.android.presentation.ui.viewer.ViewerSearchProductActivity
import es.galrobex.android.presentation.ui.viewer.ViewerSearchRetailerActivity
import es.galrobex.android.data.helper.BrochureHelper
import es.galrobex.android.domain.entities.Brochure
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.xmlpull.v1.XmlPullParser

@RunWith(RobolectricTestRunner::class)
class SearchTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for each test, so the server is started and its request count is
     * recorded afresh for every test.
     */
    private val server = Hosting.startServer()
    /**
     * Requests already counted here, from earlier tests, are excluded by hits().
     */
    private val earlier = server.hits().size

    /** The requests the server received during this test. */
    private fun hits() = server.hits().drop(earlier)

    /**
     * Tests the condition up to 30 times with a settle between tries, then once more after the
     * last settle. It returns false instead of failing, so the calling assertion reports the
     * failure.
     */
    private fun until(what: () -> Boolean): Boolean {
        for (i in 0 until 30) {
            if (what()) return true
            Hosting.settle()
        }
        return what()
    }

    private fun started(type: Class<*>): Intent? {
        var found: Intent? = null
        // Drains the whole started-activity queue and returns the last intent for the class, or
        // null. Every other queued intent is consumed too, so a second call finds an empty queue.
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: return found
            if (next.component?.className == type.name) found = next
        }
    }

    /**
     * Whatever action and data the intent carries, it is aimed at SearchActivity.
     */
    private fun search(intent: Intent): Activity = Hosting.launch(intent.setClass(app, SearchActivity::class.java)).get()

    /**
     * ACTION_SEARCH with the QUERY extra is the form in which a submitted query reaches the
     * activity.
     */
    private fun submitted(query: String) = Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)

    private fun texts(view: View): List<String> = when {
        // A hidden or gone view contributes nothing, and neither do any of its children.
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        // Subclasses such as EditText and Button match here too, so their text is collected.
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /**
     * Collects every ListView in the tree, descending into groups but not into a ListView's own
     * children.
     */
    private fun lists(view: View): List<ListView> = when (view) {
        is ListView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun typingAProductShowsTheProvidersSuggestions() {
        // The viewer's search menu sets the type of the suggestions.
        val grid = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Opening brochure 1001 from this bare activity queues the viewer's start, which is then
        // taken from the activity's started queue.
        BrochureHelper.initViewer("1001", Brochure.Source.HOME).view(grid)
        val viewer = Hosting.launch(shadowOf(grid).nextStartedActivity).get() as ViewerMainActivity
        // The search item only exists once the toolbar menu has been built, so the test polls for
        // it.
        assertTrue(until { viewer.mToolBar?.menu?.findItem(R.id.menu_search) != null })

        // What the search framework does for the viewer's SearchView: its searchable meta-data, then the query.
        val component = ComponentName(app, ViewerMainActivity::class.java)
        // Loads the XML named by the activity's android.app.searchable meta-data, as the framework
        // does for a SearchView.
        val xml = app.packageManager.getActivityInfo(component, PackageManager.GET_META_DATA)
            .loadXmlMetaData(app.packageManager, "android.app.searchable")
        // getActivityMetaData is not public API, so it is reached by reflection, made accessible,
        // and invoked with a null receiver as a static method.
        val read = SearchableInfo::class.java.getDeclaredMethod("getActivityMetaData", Context::class.java, XmlPullParser::class.java, ComponentName::class.java)
        read.isAccessible = true
        val searchable = read.invoke(null, app, xml, component) as SearchableInfo
        val manager = app.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // getSuggestions is also called by reflection. It queries the suggestion provider named in
        // the searchable info with the typed text.
        val cursor = SearchManager::class.java.getMethod("getSuggestions", SearchableInfo::class.java, String::class.java)
            .invoke(manager, searchable, "leche") as Cursor
        val shown = ArrayList<String>()
        // use closes the cursor after the first text column of each row has been read.
        cursor.use { while (it.moveToNext()) shown.add(it.getString(it.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1))) }
        assertEquals(listOf("Leche entera 1 l"), shown)
        // The suggestions must have come from the server's product-suggest request for the same
        // text.
        assertTrue(hits().any { it.contains("/suggest/products?query=leche") })
    }

    @Test
    fun aProductOpensTheViewerOnTheNearestHitsPage() {
        search(submitted("chocolate"))
        // A submitted product query queues the product viewer, with the search results as a JSON
        // extra.
        val intent = started(ViewerSearchProductActivity::class.java)!!
        val hits = JSONObject(intent.getStringExtra("results")!!).getJSONArray("resultBrochures")
        val distances = (0 until hits.length()).map { hits.getJSONObject(it).getDouble("closestStoreDistance") }
        // More than one brochure is required, ordered by nearest store from closest up. For
        // example, distances 0.4, 1.2, 3.0 pass, but 1.2, 0.4 fail.
        assertTrue(hits.length() > 1 && distances == distances.sorted())

        val viewer = Hosting.launch(intent).get() as ViewerSearchProductActivity
        // The brochure is set later, so the test polls until it is.
        assertTrue(until { viewer.brochure != null })
        val first = hits.getJSONObject(0)
        val id = first.getJSONObject("brochure").getString("id")
        // The viewer's first entry must be the first hit's brochure, opened at the page of that
        // hit.
        assertEquals(id, viewer.brochure!!.getBrochureIdAt(0))
        assertEquals(first.getInt("page"), viewer.brochure!!.getSearchPageAt(0))
        // The page image is requested at a path built from "es", the brochure id and the page
        // number.
        assertTrue(until { hits().any { it.contains("/img/page/es-$id-${first.getInt("page")}/") } })
    }

    @Test
    fun aRetailerOpensItsBrochures() {
        // A view intent whose data is the retailer's name, not a typed query.
        search(Intent(Intent.ACTION_VIEW, Uri.parse("ElectroMax")))
        val intent = started(ViewerSearchRetailerActivity::class.java)!!
        val hits = JSONObject(intent.getStringExtra("results")!!).getJSONArray("resultBrochures")
        // Every result belongs to the named retailer.
        assertEquals(setOf("ElectroMax"), (0 until hits.length()).map { hits.getJSONObject(it).getJSONObject("brochure").getString("retailerName") }.toSet())

        val viewer = Hosting.launch(intent).get() as ViewerSearchRetailerActivity
        assertTrue(until { viewer.brochure != null })
        assertEquals("ElectroMax", viewer.brochure!!.retailerName)
        assertEquals(hits.getJSONObject(0).getJSONObject("brochure").getString("id"), viewer.brochure!!.brochureId)
    }

    @Test
    fun aRetailerViewerWithUnreadableResultsShowsTheBrochureItWasGiven() {
        // The results string cannot be parsed, but the viewer is also given brochure 1001
        // directly.
        val intent = ViewerSearchRetailerActivity.buildIntent(app, "not json", false, "1001", Brochure.Source.SEARCH, null)
        val viewer = Hosting.launch(intent).get() as ViewerSearchRetailerActivity
        // Waits for the pager to get its adapter; the brochure is expected to be set by then.
        assertTrue(until { viewer.viewPager?.adapter != null })
        // With unreadable results, the viewer shows the brochure passed in the intent.
        assertEquals("1001", viewer.brochure!!.brochureId)
    }

    @Test
    fun typingAnUnmatchedTextClearsTheEarlierSuggestions() {
        val activity = search(Intent(Intent.ACTION_VIEW, Uri.parse("")))
        val field = activity.findViewById<TextView>(androidx.appcompat.R.id.search_src_text)
        // single() fails unless the screen holds exactly one ListView, the suggestion list.
        val list = lists(activity.window.decorView).single()
        field.text = "leche"
        assertTrue(until { list.visibility == View.VISIBLE && list.adapter.count > 0 })
        field.text = "zzzz"
        // Both conditions must hold: the new text has been sent to the server, and the suggestions
        // from the earlier text are no longer shown.
        assertTrue(until { hits().any { it.contains("suggest/products?query=zzzz") } && list.visibility == View.GONE })
    }

    @Test
    fun noMatchShowsTheEmptyState() {
        val activity = search(submitted("zzzz"))
        // The no-results string must appear in a visible view somewhere on the screen.
        assertTrue(until { app.getString(R.string.search_no_results) in texts(activity.window.decorView) })
        assertTrue(hits().any { it.contains("/product/search?query=zzzz") })
        assertNull(started(ViewerSearchProductActivity::class.java))
        assertNull(started(ViewerSearchRetailerActivity::class.java))
    }

    @Test
    fun theEmptyQueryOnlyShowsTheSearchField() {
        // The search menu of the grid sends an empty query.
        val activity = search(Intent(Intent.ACTION_VIEW, Uri.parse("")))
        Hosting.settle()
        assertTrue(activity.findViewById<View>(androidx.appcompat.R.id.search_src_text)!!.isShown)
        assertFalse(app.getString(R.string.search_no_results) in texts(activity.window.decorView))
        // An empty query must not send any product search request.
        assertFalse(hits().any { it.contains("/product/search") })
        assertNull(started(ViewerSearchProductActivity::class.java))
    }
}
