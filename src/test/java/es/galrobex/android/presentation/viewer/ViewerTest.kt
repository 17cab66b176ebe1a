/*
 * Tests the brochure viewer against the stub server. Each test opens a brochure the way the grid
 * does: the details are fetched, BrochureHelper.initViewer builds the launch, and a bare activity
 * starts it. The tests then wait by polling and check the requests the server got and the
 * activities that were started. The server is started in a field, and earlier records how many
 * hits came before, so hits() sees only this test's requests. until retries a condition for up to
 * 30 settle rounds. started drains Robolectric's queue of started activities, so each call
 * consumes what the previous one left.
 */
package es.galrobex.android.presentation.viewer

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import es.galrobex.android.R
import es.galrobex.android.data.helper.BrochureHelper
import es.galrobex.android.domain.entities.Brochure
import es.galrobex.android.domain.entities.ProductOverlay
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.presentation.ui.activities.OnlineStoreActivity
import es.galrobex.android.presentation.ui.activities.PollActivity
import es.galrobex.android.presentation.ui.activities.VideoPlayerActivity
import es.galrobex.android.presentation.ui.adapter.BrochurePagerAdapter
import es.galrobex.android.presentation.ui.externalView.ExternalViewWebActivity
import es.galrobex.android.presentation.ui.home_screen.HomeActivity
import es.galrobex.android.presentation.ui.viewer.ViewerMainActivity
import es.galrobex.android.presentation.utils.UrlBuilder
import es.galrobex.android.presentation.views.OverlayLayoutView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ViewerTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so this initializer runs again before every test
     * method.
     */
    private val server: StubServer = Hosting.startServer()
    private val earlier = server.hits().size

    /** The requests the server received during this test. */
    private fun hits() = server.hits().drop(earlier)

    /**
     * Checks, then settles and checks again, for 30 rounds plus one last check; it returns false
     * instead of throwing, so callers must assert the result.
     */
    private fun until(what: () -> Boolean): Boolean {
        for (i in 0 until 30) {
            if (what()) return true
            Hosting.settle()
        }
        return what()
    }

    /** Opens a brochure as a tap on it in the grid does, from its details on the server. */
    private fun open(id: String): Activity {
        // Fetches the brochure details from the URL that UrlBuilder builds for "brochureDetails"
        // and the id; they supply the retailer, action and web link that initViewer needs.
        val details = BrochureHelper.getBrochureFromList(UrlBuilder(app, "brochureDetails", id).buildUrl(), "normal", "zoom")
        // A bare Activity is set up only so the viewer can be started from it; its shadow records
        // the intent.
        val grid = Robolectric.buildActivity(Activity::class.java).setup().get()
        BrochureHelper.initViewer(id, details.retailerId, Brochure.Source.HOME, details.brochureAction, details.retailerWebLink).view(grid)
        // For an external brochure the started activity is a web screen rather than the viewer, so
        // callers cast it.
        return Hosting.launch(shadowOf(grid).nextStartedActivity).get()
    }

    private fun viewer(id: String): ViewerMainActivity {
        val viewer = open(id) as ViewerMainActivity
        // If the brochure never loads within the rounds, the viewer is still returned and a later
        // assertion fails.
        until { viewer.brochure != null }
        return viewer
    }

    /** The last activity started of the given class (the privacy screen starts along with others). */
    private fun started(type: Class<*>): Intent? = started { it.component?.className == type.name }

    /**
     * Pops started activities until the queue is empty and keeps the last match; activities that
     * don't match, such as the privacy screen, are discarded, so a later call cannot find them.
     */
    private fun started(which: (Intent) -> Boolean): Intent? {
        var found: Intent? = null
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: return found
            if (which(next)) found = next
        }
    }

    /**
     * True once any of this test's requests contains the text, within until's rounds.
     */
    private fun hit(part: String) = until { hits().any { it.contains(part) } }

    @Test
    fun pagesComeFromTheServerAndTheirViewsAreRecorded() {
        val viewer = viewer("1001")
        assertEquals("Mercado Sol", viewer.mToolBar!!.title)
        assertEquals("1 / 4", viewer.findViewById<android.widget.TextView>(R.id.title_page)!!.text.toString())
        assertTrue(hit("GET /img/page/es-1001-1/"))
        // Two separate checks: each only needs some request to contain its text, not necessarily
        // the same request.
        assertTrue(hit("/track/view?") && hit("brochureId=1001"))

        // Index 1 is page 2, so the title should read "2 / 4" and a page-turn request for page 2
        // should follow.
        viewer.viewPager!!.currentItem = 1
        assertTrue(until { viewer.findViewById<android.widget.TextView>(R.id.title_page)!!.text.toString() == "2 / 4" })
        assertTrue(hit("/statPageTurn/2/"))
    }

    @Test
    fun productOverlaysOpenTheShopAndTheVideo() {
        val viewer = viewer("1001")
        viewer.viewPager!!.currentItem = 1
        var overlays: List<ProductOverlay> = emptyList()
        until {
            // Page 2's overlay layout has the tag "overlayLayout2"; it may not exist yet, so
            // childCount falls back to 0 and until tries again.
            val layout = viewer.viewPager!!.findViewWithTag<OverlayLayoutView>("overlayLayout2")
            overlays = (0 until (layout?.childCount ?: 0)).map { layout!!.getChildAt(it) }.filterIsInstance<ProductOverlay>()
            // Page 2 on the server has two overlays, one of type IMAGE and one of type VIDEO.
            overlays.size == 2
        }
        overlays.first { it.type == "IMAGE" }.performClick()
        val shop = started(OnlineStoreActivity::class.java)!!
        assertEquals(server.url() + "/es/shop/product/100003", shop.getStringExtra("onlineShopLink"))

        overlays.first { it.type == "VIDEO" }.performClick()
        // Away from wifi the viewer asks first.
        (ShadowDialog.getLatestDialog() as AlertDialog?)?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
        Hosting.settle()
        val video = started(VideoPlayerActivity::class.java)!!
        // startsWith, since the video URL carries more after the product id.
        assertTrue(video.getStringExtra("videoUrl")!!.startsWith(server.url() + "/es/media/video/100004/"))
    }

    @Test
    fun shareSendsTheBrochuresLink() {
        val viewer = viewer("1001")
        viewer.findViewById<View>(R.id.action_share)!!.performClick()
        // Sharing goes through a chooser; the actual share intent is carried in the chooser's
        // EXTRA_INTENT.
        val share = started { it.action == Intent.ACTION_CHOOSER }!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(server.url() + "/es/promo-ofertas-de-la-semana-mercado-sol-1001/0", share.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(app.getString(R.string.title_brochure), share.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun theDoublePageButtonShowsTheSpreadOfTheCurrentPage() {
        val viewer = viewer("1001")
        val pager = viewer.viewPager!!
        pager.currentItem = 3 // page 4
        Hosting.settle()
        viewer.findViewById<View>(R.id.action_double_page)!!.performClick()
        Hosting.settle()
        // spreads are page 1, pages 2-3, pages 4-5: page 4 is in spread 2
        val shown = (pager.adapter as BrochurePagerAdapter).getItem(pager.currentItem)
        // The fragment's "page" argument is the first page of the spread shown, which here is 4.
        assertEquals(4, shown.requireArguments().getInt("page"))
    }

    @Test
    fun aBrochuresPollIsOfferedOnLeavingAndItsAnswerReachesTheServer() {
        val viewer = viewer("1005")
        // Leaving brochure 1005 shows its poll dialog, and the dialog fetches its image from the
        // server.
        viewer.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing && hit("GET /img/poll/es-1005/"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Hosting.settle()
        // The positive button starts PollActivity, which is launched here from the recorded
        // intent.
        val poll = Hosting.launch(started(PollActivity::class.java)!!).get()
        val web = poll.findViewById<WebView>(R.id.webview)!!
        assertEquals(server.url() + "/es/poll/1005", shadowOf(web).lastLoadedUrl)
        // Robolectric has no web engine: the test reads the page and taps its first answer, which
        // the poll's own client loads.
        val answer = Regex("href=\"([^\"]+)\"").find(URL(shadowOf(web).lastLoadedUrl).readText())!!.groupValues[1]
        // Handing the answer link to the poll's own client makes it load the link, so
        // lastLoadedUrl becomes the answer URL.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, answer)
        // Reading the answer URL is what makes the server record the answer, since no engine
        // fetches it.
        URL(shadowOf(web).lastLoadedUrl).readText()
        // Keeps only the tracking entries of type brochurePollAnswer; single() below fails unless
        // there is exactly one.
        val answers = server.state().getAsJsonArray("tracking").map { it.asJsonObject }.filter { it["type"].asString == "brochurePollAnswer" }
        assertEquals("1005 Me gusta", answers.single()["data"].asJsonObject.let { it["brochureId"].asString + " " + it["response"].asString })
    }

    @Test
    fun aPollWithoutAnImageIsOfferedInWords() {
        val viewer = viewer("1006")
        viewer.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.poll_dialog_message), dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        // Brochure 1006's poll has no image, so the dialog has no pollImageView.
        assertEquals(null, dialog.findViewById<View>(R.id.pollImageView))
    }

    @Test
    fun pastTheLastPageTheRelatedBrochureOpens() {
        val viewer = viewer("1001")
        // Index 4 is one past the four pages; going there makes the viewer load the related
        // brochure 1002 and report the last page.
        viewer.viewPager!!.currentItem = 4
        assertTrue(until { viewer.brochure?.brochureId == "1002" })
        assertTrue(hit("/brochure/lastPage?device=android&brochureId=1001"))
        assertTrue(hit("GET /img/page/es-1002-1/"))
    }

    @Test
    fun anExternalBrochureOpensItsWebPageAndRecordsTheView() {
        // Brochure 1010 is external, so open starts the web activity instead of the viewer.
        val web = open("1010") as ExternalViewWebActivity
        assertEquals(server.url() + "/es/shop/retailer/104", shadowOf(web.findViewById<WebView>(R.id.webview)!!).lastLoadedUrl)
        assertTrue(hit("POST /_host/tk.deals.example/externalview"))
        assertTrue(hit("/track/external/1010"))
    }

    @Test
    fun aBrochureTheServerDoesNotKnowGoesBackHome() {
        val grid = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The viewer is started with only the id and the source; it is the viewer that then asks
        // the server for brochure 9999.
        BrochureHelper.initViewer("9999", Brochure.Source.HOME).view(grid)
        val viewer = Hosting.launch(shadowOf(grid).nextStartedActivity).get()
        // The server does not know 9999, so the viewer finishes and starts Home.
        assertTrue(until { viewer.isFinishing })
        assertTrue(hit("GET /es/api/v1/brochure/9999?"))
        assertTrue(started(HomeActivity::class.java) != null)
    }
}
