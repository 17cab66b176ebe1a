/*
 * Opens browser links through the two activities that route them and checks the Intent each link
 * ends in: the viewer, a product or retailer search, the retailer map, a home tab, or login. The
 * @Before sets a user with country es and a Madrid location before any link is opened. open()
 * moves one activity at a time and reads each next Intent from the Application's shadow. The last
 * Intent is inspected but never launched.
 */
package es.galrobex.android.presentation.deeplink

import android.content.Context
import android.content.Intent
import android.net.Uri
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil
import es.galrobex.android.domain.entities.UserLocation
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.presentation.ui.activities.DeepLinkActivity
import es.galrobex.android.presentation.ui.activities.LoginActivity
import es.galrobex.android.presentation.ui.activities.MapSearchActivity
import es.galrobex.android.presentation.ui.activities.SplashScreenActivity
import es.galrobex.android.presentation.ui.home_screen.HomeActivity
import es.galrobex.android.presentation.ui.viewer.ViewerMainActivity
import es.galrobex.android.presentation.ui.viewer.ViewerSearchProductActivity
import es.galrobex.android.presentation.ui.viewer.ViewerSearchRetailerActivity
import es.galrobex.android.presentation.utils.ConfigurationUtil
import es.galrobex.android.presentation.utils.UserLocationUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** A link opened from the browser: Splash → DeepLinkActivity → what the link names. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer

    @Before
    fun locatedUser() {
        server = Hosting.startServer()
        CountryUtil.setCountry(app, "es", false)
        UserLocationUtil.setUserLocation(app, UserLocation("Madrid", 40.41685, -3.7032))
    }

    /** Opens the link as the browser does and returns the screen it leads to. */
    private fun open(link: String, beforeRouting: () -> Unit = {}): Intent {
        // BROWSABLE is added so the lookup below matches what a link from a browser would resolve
        // to.
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        val answers = app.packageManager.queryIntentActivities(view, 0)
        // single() requires the link to resolve to exactly one activity, and that activity must be
        // the splash screen.
        assertEquals(SplashScreenActivity::class.java.name, answers.single().activityInfo.name)
        // The splash is launched by its class name, and the test then expects it to pass the link
        // on to DeepLinkActivity.
        Hosting.launch(view.setClassName(app, SplashScreenActivity::class.java.name))
        val deepLink = shadowOf(app).nextStartedActivity
        assertEquals(DeepLinkActivity::class.java.name, deepLink.component!!.className)
        // The hook runs between the two launches, so a test can change settings after the splash
        // has run but before the link is routed.
        beforeRouting()
        Hosting.launch(deepLink)
        return shadowOf(app).nextStartedActivity
    }

    /**
     * If no activity was started, nextStartedActivity is null and the call fails; if its component
     * is null, !! throws a NullPointerException.
     */
    private fun Intent.opens(type: Class<*>) = assertEquals(type.name, component!!.className)

    @Test
    fun brochureLinkOpensTheViewerOnItsPage() {
        // Id 1001 and page 3 in the path become the id and page extras, and braze_id c9 becomes
        // campaignId.
        val next = open("https://deals.example/brochure/view/id/1001/page/3?braze_id=c9")
        next.opens(ViewerMainActivity::class.java)
        assertEquals("1001", next.getStringExtra("id"))
        assertEquals(3, next.getIntExtra("page", 0))
        assertEquals("c9", next.getStringExtra("campaignId"))
    }

    @Test
    fun productLinkRunsThatSearch() {
        val next = open("https://deals.example/ofertas/pan")
        next.opens(ViewerSearchProductActivity::class.java)
        assertEquals("pan", next.getStringExtra("query"))
        // The results extra holds the search response as text, so the test only looks for a
        // product name inside it.
        assertTrue(next.getStringExtra("results")!!.contains("Pan de molde"))
    }

    @Test
    fun retailerLinkRunsTheRetailerSearch() {
        val next = open("https://deals.example/tiendas/mercado-sol")
        next.opens(ViewerSearchRetailerActivity::class.java)
        assertTrue(next.getStringExtra("results")!!.contains("\"retailerId\":\"101\""))
    }

    @Test
    fun retailerMapLinkAddsTheFavouriteAndShowsThatRetailersStores() {
        // filiales-r-101 makes retailer 101 the map filter. add_favourite=101 leads to a register
        // request for that retailer, which shows up in the server's hit log.
        val next = open("https://deals.example/madrid/mercado-sol/filiales-r-101?add_favourite=101")
        next.opens(MapSearchActivity::class.java)
        assertEquals("101", next.getStringExtra("extra_retailer_filter"))
        assertTrue(server.hits().any { it.contains("/register/RETAILER/101/") })
    }

    @Test
    fun retailerMapLinkStillShowsTheMapWhenTheFavouriteCannotBeAdded() {
        // The new base_url is written after the splash has run, so only the routing step and its
        // favourite request use it.
        val next = open("https://deals.example/madrid/mercado-sol/filiales-r-102?add_favourite=102") {
            // The API can't be reached: the favourite request fails.
            app.getSharedPreferences("main_prefs", Context.MODE_PRIVATE).edit().putString("base_url", "http://127.0.0.1:9/").commit()
        }
        next.opens(MapSearchActivity::class.java)
        assertEquals("102", next.getStringExtra("extra_retailer_filter"))
    }

    @Test
    fun sectorMapLinkFiltersTheMapBySector() {
        // filiales-s-2 is expected to open home on tab 2 and store "2" as the user's filter
        // settings.
        val next = open("https://deals.example/madrid/centro/filiales-s-2")
        next.opens(HomeActivity::class.java)
        assertEquals(2, next.getIntExtra("selected_tab", -1))
        assertEquals("2", ConfigurationUtil.getUserFilterSettings(app))
    }

    @Test
    fun loyaltyCardsLinkOpensTheCards() {
        assertEquals(1, open("https://deals.example/loyalty_cards").getIntExtra("selected_tab", -1))
    }

    @Test
    fun favouritesLinkOpensTheFavourites() {
        assertEquals(4, open("https://deals.example/favourites").getIntExtra("selected_tab", -1))
    }

    @Test
    fun mallsLinkOpensTheMap() {
        assertEquals(2, open("https://deals.example/centros-comerciales").getIntExtra("selected_tab", -1))
    }

    @Test
    fun loginLinkOpensTheLogin() {
        open("https://deals.example/login").opens(LoginActivity::class.java)
    }

    @Test
    fun unknownLinkLandsOnHome() {
        // A path that matches nothing still opens home, but with no selected_tab extra at all.
        val next = open("https://deals.example/algo/que/no/existe")
        next.opens(HomeActivity::class.java)
        assertEquals(false, next.hasExtra("selected_tab"))
    }
}
