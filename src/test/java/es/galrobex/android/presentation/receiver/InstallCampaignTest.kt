/*
 * Simulates the Play Store's install-referrer broadcast followed by a launcher start of the splash
 * screen, and checks what that start does with the campaign. Setup starts the stub server, the
 * sync work manager and a signed-up user before any broadcast is sent. One test follows the chain
 * of started activities from Home to the campaign's search. The others use
 * campaignReportsOfTheNextStart to collect the requests to the installation-campaign tracking path
 * sent during that start.
 */
package es.galrobex.android.presentation.receiver

import android.content.Intent
import android.os.Looper
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.host.SignedUp
import es.galrobex.android.host.SyncWorkManager
import es.galrobex.android.presentation.ui.activities.SplashScreenActivity
import es.galrobex.android.presentation.ui.home_screen.HomeActivity
import es.galrobex.android.presentation.ui.search.SearchActivity
import es.galrobex.android.presentation.utils.ConfigurationUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Play's INSTALL_REFERRER broadcast, then the user's next start of the app. */
@RunWith(RobolectricTestRunner::class)
class InstallCampaignTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer

    @Before
    fun installedApp() {
        server = Hosting.startServer()
        SyncWorkManager.start(app)
        SignedUp.user("es", "Madrid", 40.41685, -3.7032)
    }

    private fun installReferrer(extra: String, value: String) {
        // setPackage limits the broadcast to this app. Idling the main looper delivers it to the
        // receiver before the app is started.
        app.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.packageName).putExtra(extra, value))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun startApp(): Intent {
        // Launched the way the launcher does, with MAIN and LAUNCHER, so the splash screen treats
        // it as a normal start.
        Hosting.launch(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, SplashScreenActivity::class.java.name))
        // The activity the splash screen started next, which the tests expect to be Home.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun campaignRunsItsSearchOnTheNextStart() {
        installReferrer("referrer", "utm_campaign=pan&utm_country=ES")
        val home = startApp()
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // Home, as Android would run each Home the start asked for, opens the campaign's search.
        var next: Intent? = home
        // Keeps launching while Home starts Home again. The loop stops at the first other
        // activity, or at null when nothing more was started, which makes the assertion below
        // fail.
        while (next != null && next.component!!.className == HomeActivity::class.java.name) {
            Hosting.launch(next)
            next = shadowOf(app).nextStartedActivity
        }
        assertEquals(SearchActivity::class.java.name, next!!.component!!.className)
        // The utm_campaign value "pan" from the referrer arrives as the search's data string.
        assertEquals("pan", next.dataString)
    }

    @Test
    fun campaignOriginIsRecordedOnTheServerOnTheNextStart() {
        // The id given in the referrer as 3D42 is expected on the server as campaignTaskId=42,
        // with the source sent as campaignSource=mail.
        val tracked = campaignReportsOfTheNextStart("campaign_source=mail&source_campaign_id=3D42")
        assertEquals(1, tracked.size)
        assertTrue(tracked[0], tracked[0].contains("campaignSource=mail") && tracked[0].contains("campaignTaskId=42"))
        // the device's installation id, the one every other request of the app sends
        assertTrue(tracked[0], tracked[0].contains("udid=" + ConfigurationUtil.getUdid(app)))
    }

    @Test
    fun originWithACountryButNoRetailerRecordsTheCampaignIdAlone() {
        val tracked = campaignReportsOfTheNextStart("campaign_source=mail&source_campaign_id=3D43&country=es")
        assertEquals(1, tracked.size)
        // the id alone, the country part not taken into it
        assertTrue(tracked[0], tracked[0].contains("campaignTaskId=43&isNew="))
    }

    /** The campaign reports that the app's next start sends, with this origin referrer installed. */
    private fun campaignReportsOfTheNextStart(referrer: String): List<String> {
        installReferrer("origin", referrer)
        // Counted before the start, so only the requests made by this start are returned.
        val before = server.hits().size
        startApp()
        Hosting.settle()
        // Keeps only the installation-campaign reports, dropping every other request sent during
        // the start.
        return server.hits().drop(before).filter { it.contains("/track/installationCampaign") }
    }
}
