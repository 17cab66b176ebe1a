/*
 * Robolectric tests of push handling. A data message to the messaging service must post one
 * notification, and its tap must lead through a trampoline to EngagePushLandingActivity showing
 * the landing URL in its web view. A landing activity that is already open must take the payload
 * of a second push delivered by onNewIntent.
 */
package com.melmerio.sdk

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.webkit.WebView
import com.google.firebase.messaging.RemoteMessage
import com.melmerio.sdk.activity.EngagePushLandingActivity
import com.melmerio.sdk.crm.EngageLocalyticsFcmService
import es.galrobex.android.host.Hosting
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EngagePushTest : EngageTest() {

    @Test
    fun proximityPushOpensItsLandingPage() {
        server
        val url = "${server.url()}/landing/summer"
        // Robolectric creates the service, and the test calls its onMessageReceived directly with
        // the data keys the SDK reads.
        Robolectric.buildService(EngageLocalyticsFcmService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("app").setData(mapOf("sf_push_type" to "3", "sf_landing_url" to url, "sf_campaign_id" to "c7", "sf_title" to "Summer deals")).build()
        )
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("Summer deals", shadowOf(notification).contentTitle)

        // The tap opens the trampoline, which hands a web URL to the landing page.
        Hosting.launch(shadowOf(notification.contentIntent).savedIntent)
        // This is the activity the trampoline started; it is checked by class before being
        // launched.
        val landing = nextStarted()
        assertEquals(EngagePushLandingActivity::class.java.name, landing.component!!.className)
        val page = Hosting.launch(landing).get()
        assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.sf_landing_webview)).lastLoadedUrl)
    }

    @Test
    fun aSecondLocalyticsPushOpenedWhileTheLandingPageIsAliveIsTheOneHandled() {
        server
        // Builds a landing intent of push type 1 carrying the payload under the given extra.
        val push = { extra: String, payload: String ->
            Intent(app, EngagePushLandingActivity::class.java).putExtra("sf_push_type", 1).putExtra(extra, payload)
        }
        val landing = Hosting.launch(push("ll", "first"))
        landing.newIntent(push("enforced_ll", "second"))
        // The second push came under enforced_ll, yet the activity's intent now holds it under ll,
        // replacing the first payload.
        assertEquals("second", landing.get().intent.getStringExtra("ll"))
    }
}
