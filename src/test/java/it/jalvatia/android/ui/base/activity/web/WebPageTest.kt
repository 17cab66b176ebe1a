/*
 * Launches the tag web screen on a server page and checks its setup: the up arrow, the loaded URL
 * with the install id as cid, the app's user agent, the JavaScript bridge and a webview_open call
 * on the server. It then hands URLs straight to the WebView's client to see which it takes over.
 * Dial links and the app's own scheme start activities, while ordinary web links stay in the
 * WebView.
 */
package it.jalvatia.android.ui.base.activity.web

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import es.galrobex.android.R
import es.galrobex.android.host.Hosting
import it.jalvatia.android.JalvatiaTest
import it.jalvatia.android.analytics.install.InstallAnalytics
import it.jalvatia.android.data.remote.ApiClient
import it.jalvatia.android.ui.splashsequantial.UriDispatcherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebPageTest : JalvatiaTest() {

    @Test
    fun tagPageLoadsTheTrackedUrlWithTheAppsUserAgentAndHandsOnAppAndPhoneLinks() {
        server
        val page = "${ApiClient.baseUrl()}/es/jv/v1/pages/help"
        val intent = Intent(RuntimeEnvironment.getApplication(), TagWebViewActivity::class.java)
            .putExtra(BaseWebViewActivity.EXTRA_URL, page)
        val activity = Hosting.launch(intent).get()
        // displayOptions is a bit mask; the up arrow shows when its DISPLAY_HOME_AS_UP bit is set.
        assertTrue((activity as TagWebViewActivity).supportActionBar!!.displayOptions and
            androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP != 0)
        val web = activity.findViewById<WebView>(R.id.web_view)
        val loaded = Uri.parse(shadowOf(web).lastLoadedUrl)

        // Clearing the query leaves the page asked for, so added parameters such as cid don't
        // break the comparison.
        assertEquals(page, loaded.buildUpon().clearQuery().build().toString())
        assertEquals(InstallAnalytics.installId(), loaded.getQueryParameter("cid"))
        assertTrue(web.settings.userAgentString, web.settings.userAgentString.startsWith("Jalvatia/"))
        assertNotNull(shadowOf(web).getJavascriptInterface("MelmeRioApp"))
        waitFor { server.state()["sdkCalls"].toString().contains("webview_open") }
        assertTrue(server.state()["sdkCalls"].toString().contains("webview_open"))

        val client = shadowOf(web).webViewClient
        // true means the client handled the link itself, here by starting the dial intent read
        // back next.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:+34900100200"))
        assertEquals(Intent.ACTION_DIAL, nextStarted().action)
        assertTrue(client.shouldOverrideUrlLoading(web, "jalvatia://categories/2"))
        val link = nextStarted()
        assertEquals("jalvatia://categories/2", link.dataString)
        assertEquals(UriDispatcherActivity::class.java.name,
            activity.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.org/other"))
    }
}
