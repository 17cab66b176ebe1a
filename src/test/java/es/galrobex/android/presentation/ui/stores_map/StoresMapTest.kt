/*
 * Tests the stores map against the stub server, following Home's map tab into store details, the
 * mall screen and a retailer search. user() signs up a user in Madrid at the given coordinates,
 * starts the server and resets the basic configuration as a start would. mapOf walks the
 * activity's fragment tree to its SupportMapFragment and advances the main looper one second at a
 * time until the map meets a condition. Tests compare marker snippets and titles, and the texts of
 * the screens they open, with the stub data.
 */
package es.galrobex.android.presentation.ui.stores_map

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import es.galrobex.android.R
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.host.Screens
import es.galrobex.android.host.SignedUp
import es.galrobex.android.presentation.ui.activities.EditStoreActivity
import es.galrobex.android.presentation.fragment.store.StoreDetailsMapFragment
import es.galrobex.android.presentation.ui.activities.MallActivity
import es.galrobex.android.presentation.ui.activities.MapSearchActivity
import es.galrobex.android.presentation.ui.activities.StoreDetailActivity
import es.galrobex.android.presentation.ui.home_screen.HomeActivity
import es.galrobex.android.presentation.utils.BasicConfig
import es.galrobex.android.presentation.utils.UserLocationUtil
import es.galrobex.android.data.jsonmodel.StoreData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StoresMapTest : AppTest() {

    /**
     * Set by user(), so a test must call user or homeMap before reading it.
     */
    private lateinit var server: StubServer

    /** A signed-up user at (lat, lng) with the server running, as after a start. */
    private fun user(lat: Double, lng: Double) {
        val app = SignedUp.user("es", "Madrid", lat, lng)
        server = Hosting.startServer()
        BasicConfig.resetBasicConfiguration(app) // as the splash screen does on a start
    }

    /** The map of the activity once its stores are marked (the map asks a second after the camera stops). */
    private fun mapOf(activity: FragmentActivity, marked: (GoogleMap) -> Boolean = { m -> m.markers.any { it.snippet != null } }): GoogleMap {
        // Recurses into child fragment managers, so a map fragment nested inside another fragment
        // is also found.
        fun maps(fragments: List<Fragment>): List<SupportMapFragment> =
            fragments.filterIsInstance<SupportMapFragment>() + fragments.flatMap { maps(it.childFragmentManager.fragments) }
        // Up to 10 rounds of one second of main-looper time plus a settle, which lets the request
        // delayed by a second after the camera stops go out.
        for (i in 0 until 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Hosting.settle()
            // Takes the first map fragment whose map is available.
            val map = maps(activity.supportFragmentManager.fragments).firstNotNullOfOrNull { it.getMap() }
            if (map != null && marked(map)) return map
        }
        // If the condition never held, returns any available map so the caller's assertions report
        // what is missing; firstNotNullOf throws if there is none at all.
        return maps(activity.supportFragmentManager.fragments).firstNotNullOf { it.getMap() }
    }

    private fun homeMap(lat: Double, lng: Double): Pair<HomeActivity, GoogleMap> {
        user(lat, lng)
        val home = Hosting.launch(HomeActivity.buildIntent(RuntimeEnvironment.getApplication())).get() as HomeActivity
        // Opens the map tab through the drawer item.
        home.findViewById<View>(R.id.drawer_map).performClick()
        return home to mapOf(home)
    }

    /**
     * The cast fails if no fragment carries this tag.
     */
    private fun storesMap(home: HomeActivity) = home.supportFragmentManager.findFragmentByTag("storeMapFragment") as StoresMapFragment

    /** Opens the info window of the marker with that snippet, as a tap on it does, and taps the window; returns its texts. */
    private fun tapInfoWindow(home: HomeActivity, map: GoogleMap, snippet: String): List<String> {
        map.markers.first { it.snippet == snippet }.showInfoWindow()
        val mapView = storesMap(home).requireView() as ViewGroup
        // The window just shown is taken to be the last child of the map fragment's view.
        val window = mapView.getChildAt(mapView.childCount - 1)
        window.performClick()
        return Screens.texts(window)
    }

    @Test
    fun theMapTabMarksTheServersStoresAndMallsAroundTheUser() {
        val (home, map) = homeMap(40.431109, -3.684525)
        val snippets = map.markers.mapNotNull { it.snippet }
        // On failure, the message lists every hit the server saw.
        assertTrue(server.hits().toString(), server.hits().any { it.contains("GetStores") })
        // the stores of the data around Calle Mayor, and both malls of the country
        assertTrue(snippets.toString(), snippets.containsAll(listOf("10001", "10004", "10006")))
        // Sorted so that the check does not depend on the order the malls arrive in.
        assertEquals(listOf("Centro Comercial Río", "Plaza Norte Centro"), storesMap(home).mMallList!!.map { it.name }.sorted())
    }

    @Test
    fun aRegionWithNoStoresMarksOnlyTheUser() {
        // A spot where the stub data has no stores, so only the user marker remains.
        val (_, map) = homeMap(0.5, 0.5)
        assertTrue(server.hits().toString(), server.hits().any { it.contains("GetStores") })
        assertEquals(listOf("user"), map.markers.map { it.title })
    }

    @Test
    fun aStoreMarkerOpensItsDetailsWithAddressHoursBrochuresRouteAndReport() {
        val (home, map) = homeMap(40.431109, -3.684525)
        UserLocationUtil.setMode(RuntimeEnvironment.getApplication(), UserLocationUtil.Mode.AUTOLOCATED) // a route is drawn from a located user
        // The window's texts come in order: name, street, then postcode with city.
        assertEquals(listOf("Mercado Sol", "Calle Mayor 100", "28001 Madrid"), tapInfoWindow(home, map, "10001"))
        // Launches the detail screen the window tap started.
        val detail = Hosting.launch(shadowOf(home).nextStartedActivity).get() as StoreDetailActivity
        val texts = Screens.texts(detail)
        assertTrue(texts.toString(), texts.containsAll(listOf("Mercado Sol", "Calle Mayor 100", "28001 Madrid", "Opening hours: L-S 9:00-21:30")))
        detail.findViewById<View>(R.id.edit_store).performClick()
        val report = shadowOf(detail).nextStartedActivity
        assertEquals(EditStoreActivity::class.java.name, report.component!!.className)
        // The store passed to the report screen has the same id as the marker's snippet.
        assertEquals("10001", (report.getSerializableExtra("store") as StoreData).id)

        // the offers tab: the store's brochures
        val tabs = detail.findViewById<ViewPager>(R.id.pager)
        // Page 1 of the pager is the offers tab; one of its brochures must show a "days left"
        // count.
        tabs.currentItem = 1
        Hosting.settle()
        assertTrue(Screens.texts(detail).any { it.endsWith("days left") })
        // back on the info tab, the my-location button: the route from the user to the store comes from the server
        tabs.currentItem = 0
        Hosting.settle()
        // Recursive flattening so the map fragment nested in a pager page is found.
        fun all(fragments: List<Fragment>): List<Fragment> = fragments + fragments.flatMap { all(it.childFragmentManager.fragments) }
        val storeMap = all(detail.supportFragmentManager.fragments).filterIsInstance<StoreDetailsMapFragment>().first()
        // Calls the button's handler directly; this needs the AUTOLOCATED mode set above.
        storeMap.onMyLocationButtonClick()
        // The directions request reaches the stub server under its host-prefixed path.
        val route = { server.hits().any { it.contains("/_host/maps.googleapis.com/maps/api/directions/xml?origin=") } }
        // mapOf serves here as a poller with the route condition, and the map it returns is
        // ignored.
        mapOf(detail) { route() }
        assertTrue(server.hits().toString(), route())
    }

    @Test
    fun aMallMarkerOpensTheMallWithItsBrochuresAndStores() {
        val (home, map) = homeMap(40.431109, -3.684525)
        // A mall marker's snippet is the mall's index in mMallList, so the index is looked up by
        // name.
        val mallIndex = storesMap(home).mMallList!!.indexOfFirst { it.name == "Centro Comercial Río" }
        assertTrue(tapInfoWindow(home, map, mallIndex.toString()).contains("Centro Comercial Río"))
        val mall = Hosting.launch(shadowOf(home).nextStartedActivity).get() as MallActivity
        Hosting.settle()
        // Opening the mall must request the brochures of mall 911.
        assertTrue(server.hits().any { it.startsWith("GET /es/api/v1/mall/911/brochures") })
        val texts = Screens.texts(mall)
        assertTrue(texts.toString(), texts.containsAll(listOf("Centro Comercial Río", "TecnoPunto", "ModaNorte")))
        // the stores of the data in that mall
        assertTrue(texts.toString(), texts.containsAll(listOf("Mercado Sol Centro Comercial Río", "ModaNorte Centro Comercial Río", "TecnoPunto Centro Comercial Río")))
    }

    @Test
    fun aRetailerSearchMarksOnlyItsStores() {
        user(40.431109, -3.684525)
        // A search intent filtered to retailer 101, with its display name as an extra.
        val search = Hosting.launch(Intent(RuntimeEnvironment.getApplication(), MapSearchActivity::class.java).setAction(Intent.ACTION_SEARCH)
            .putExtra("extra_retailer_filter", "101").putExtra("extra_retailer_name", "Mercado Sol")).get() as FragmentActivity
        // Waits until the search map has marked its stores.
        val map = mapOf(search)
        val snippets = map.markers.mapNotNull { it.snippet }
        // Mercado Sol's stores in the server's data
        assertTrue(snippets.toString(), snippets.isNotEmpty() && listOf("10001", "10007", "10013").containsAll(snippets))
    }
}
