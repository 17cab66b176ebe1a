/*
 * Holds three independent tests on the older store screens. The mall test builds a Mall from JSON,
 * opens its shops tab, reads the shop names from the MallShopsFragment list, and taps TecnoPunto
 * to get a dialog with an address. The terms test opens WebActivity with extraType 2 and reads the
 * URL its WebView was asked to load and the action bar title. The store list test opens
 * StoresActivity with the retailer id as data and reads its rows and its empty view.
 */
package es.galrobex.android.ui.activities

import android.content.Intent
import android.net.Uri
import android.view.View
import android.support.v4.view.ViewPager
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import com.google.gson.Gson
import es.galrobex.android.R
import es.galrobex.android.data.jsonmodel.Mall
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.host.SignedUp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.MallShopsFragment

/** The older layer's mall page (its shops from the server), its store list and its web pages. */
@RunWith(RobolectricTestRunner::class)
class OldStoresTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun mallShopsListedAndOneOpened() {
        val server = Hosting.startServer()
        SignedUp.user("es", "Madrid", 40.4306, -3.6845)
        // Gson fills the Mall's fields straight from the JSON, as it would from a server answer.
        val mall = Gson().fromJson("""{"id":"911","name":"Centro Comercial Río","address":"Calle Mayor 100","city":"Madrid"}""", Mall::class.java)
        val activity = Hosting.launch(MallActivity.createIntent(app, mall)).get() as MallActivity
        assertEquals("Centro Comercial Río", activity.title.toString())
        // Page index 1 is the shops tab, and moving to it is what requests the mall's stores.
        activity.findViewById<ViewPager>(R.id.mall_tab_viewpager).currentItem = 1
        Hosting.settle()
        assertTrue(server.hits().toString(), server.hits().any { it.contains("/api/v1/mall/911/stores") })

        // Exactly one MallShopsFragment must be attached, and its root view is the ListView.
        val shops = activity.supportFragmentManager.fragments.filterIsInstance<MallShopsFragment>().single().view as ListView
        val names = (0 until shops.adapter.count).map { shops.adapter.getItem(it).toString() }
        // The names are sorted, so the order in which the server lists the shops does not matter.
        assertEquals(listOf("Mercado Sol", "ModaNorte", "TecnoPunto"), names.sorted())
        // Laying the list out at 1080 by 2000 creates the row views, and the adapter index then
        // equals the child index while the list is at its top.
        shops.measure(0, 0); shops.layout(0, 0, 1080, 2000)
        val row = names.indexOf("TecnoPunto")
        shops.performItemClick(shops.getChildAt(row), row, 0)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Calle Mayor 100 28004 Madrid", dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun termsPageFromTheServersConfiguration() {
        Hosting.startServer()
        val web = Hosting.launch(Intent(app, WebActivity::class.java).putExtra("extraType", 2)).get()
        // The WebView's shadow records the URL it was asked to load.
        val url = shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        assertTrue(url.toString(), url.contains("/page/terms"))
        // The expected title is the app's own string resource for the use conditions.
        assertEquals(app.getString(R.string.settings_use_conditions), (web as WebActivity).supportActionBar!!.title)
    }

    @Test
    fun storesOfTheRetailerASuggestionNames() {
        val server = Hosting.startServer()
        SignedUp.user("es", "Madrid", 40.4306, -3.6845)
        // The retailer id goes in as the intent's data URI, not as an extra.
        val stores = Hosting.launch(Intent(app, StoresActivity::class.java).setAction(Intent.ACTION_VIEW).setData(Uri.parse("104"))).get()
        assertTrue(server.hits().any { it.contains("/api/v2/stores") && it.contains("104") })
        val list = stores.findViewById<ListView>(R.id.stores_list)
        // Only the first line of each row's text is kept; substringBefore returns the whole text
        // when there is no newline.
        val rows = (0 until list.adapter.count).map { list.adapter.getItem(it).toString().substringBefore("\n") }
        assertTrue(rows.toString(), rows.isNotEmpty() && rows.all { it.startsWith("TecnoPunto") })
        // With rows present, the empty view must be GONE.
        assertEquals(View.GONE, stores.findViewById<View>(R.id.stores_empty).visibility)
    }
}
