/*
 * Checks the install referrer receiver of the older layer. It must be declared for Google Play's
 * INSTALL_REFERRER broadcast, and it turns utm_campaign into a search in the old HomeActivity. The
 * static HomeActivity.isStarted flag decides whether the search starts at once or waits until Home
 * starts. Each test sets that flag itself before sending the broadcast, since its value is shared
 * across tests.
 */
package es.galrobex.android.receiver

import android.content.ComponentName
import android.content.Intent
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.ui.activities.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Google Play tells the app, at install, the campaign that brought the user: old Home runs its search. */
@RunWith(RobolectricTestRunner::class)
class OldInstallCampaignTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun installCampaignOpensOldHomeOnItsSearch() {
        Hosting.startServer()
        CountryUtil.setCountry(app, "es", false)
        val referrer = Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.packageName)
        // Asks the package manager which of this app's receivers handle the action; the list
        // becomes the failure message if the receiver is missing.
        val receivers = app.packageManager.queryBroadcastReceivers(referrer, 0).map { it.activityInfo.name }
        assertTrue(receivers.toString(), CampaignCustomTrackingReceiver::class.java.name in receivers)
        // True makes the receiver act as if Home is already running, so it starts the search right
        // away.
        HomeActivity.isStarted = true

        // The explicit component delivers the broadcast to this receiver only; utm_campaign=pan
        // becomes the search query "pan".
        app.sendBroadcast(referrer.setComponent(ComponentName(app, CampaignCustomTrackingReceiver::class.java))
                .putExtra("referrer", "utm_campaign=pan&utm_country=ES"))
        Hosting.settle()
        val home = shadowOf(app).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // The search is carried by the SEARCH category and the xsearchQuery extra.
        assertTrue(home.hasCategory("SEARCH"))
        assertEquals("pan", home.getStringExtra("xsearchQuery"))
    }

    @Test
    fun installCampaignBeforeOldHomeStartsRunsItsSearchWhenHomeStarts() {
        Hosting.startServer()
        CountryUtil.setCountry(app, "es", false)
        // False means Home has not started, so the receiver only keeps the campaign.
        HomeActivity.isStarted = false

        app.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER").setComponent(ComponentName(app, CampaignCustomTrackingReceiver::class.java))
                .putExtra("referrer", "utm_campaign=pan&utm_country=ES"))
        Hosting.settle()
        // Nothing is started while Home is not running.
        assertNull(shadowOf(app).nextStartedActivity)

        Hosting.launch(HomeActivity.createIntent(app))
        // Starting Home can start other activities first, so the queue is drained until one has
        // SEARCH; if none does, search is null and the assertion fails.
        val search = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.hasCategory("SEARCH") }
        assertEquals("pan", search?.getStringExtra("xsearchQuery"))
    }
}
