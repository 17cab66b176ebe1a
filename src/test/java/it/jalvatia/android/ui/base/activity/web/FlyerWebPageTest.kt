/*
 * Drives the flyer web screen through the loaded URL, the heart menu item and the share item, in
 * that order. A retailer from the repository's defaults goes into the Flyer extra, and profiling
 * consent is granted before launch. The test then reads the loaded URL from the WebView shadow. It
 * waits for the heart's call to reach the server before checking the stored preferred retailers,
 * and finally unwraps the share intent.
 */
package it.jalvatia.android.ui.base.activity.web

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.melmerio.sdk.Engage
import com.melmerio.sdk.EngagePrivacy
import es.galrobex.android.R
import es.galrobex.android.host.Hosting
import it.jalvatia.android.JalvatiaTest
import it.jalvatia.android.data.remote.ApiClient
import it.jalvatia.android.retailer.RetailersRepository
import it.jalvatia.android.ui.preferredretailers.PreferredRetailersRepository
import it.jalvatia.android.viewer.contract.model.flyer.Flyer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FlyerWebPageTest : JalvatiaTest() {

    @Test
    fun webFlyerLoadsOnceWithTheConsentAndTheHeartMakesItsRetailerPreferred() {
        // Touching the lazy server starts it before the repository or the screen calls it.
        server
        val retailer = runBlocking { RetailersRepository.loadDefaults() }.getOrThrow().first { it.name == "SuperAhorro" }
        // Granted before launch so the loaded URL can carry profilingConsent=true.
        Engage.updatePrivacy(EngagePrivacy.PROFILING, true)
        val page = "${ApiClient.baseUrl()}/es/jv/v1/flyers/1002/web"
        val intent = Intent(RuntimeEnvironment.getApplication(), FlyerWebViewActivity::class.java)
            .putExtra(BaseWebViewActivity.EXTRA_URL, page)
            .putExtra(FlyerWebViewActivity.getFlyerKey(), Flyer(1002, "Ofertas de la semana", retailer, 4, Flyer.TYPE_NEXT))
        val activity = Hosting.launch(intent).get() as FlyerWebViewActivity
        val loaded = Uri.parse(shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)

        assertEquals("true", loaded.getQueryParameter("profilingConsent"))
        assertTrue(activity.texts().toString(), activity.texts().containsAll(listOf("SuperAhorro")))

        shadowOf(activity).clickMenuItem(R.id.action_preferred_retailer)
        // The heart's call lands on another thread; waitFor does not fail on timeout, so the
        // checks below are what report a missing call.
        waitFor { server.state()["sdkCalls"].toString().contains("jv.preferredRetailers") }
        assertTrue(runBlocking { PreferredRetailersRepository.getAll().first() }.any { it.retailer.id == retailer.id })
        assertTrue(server.state()["sdkCalls"].toString().contains("\"retailerIds\":[${retailer.id}]"))

        shadowOf(activity).clickMenuItem(R.id.action_share)
        // The started intent wraps the shared one in EXTRA_INTENT, as a chooser does; the untyped
        // getter is deprecated, hence the suppression.
        @Suppress("DEPRECATION")
        val shared = nextStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("/es/jv/v1/flyers/1002/web"))
    }
}
