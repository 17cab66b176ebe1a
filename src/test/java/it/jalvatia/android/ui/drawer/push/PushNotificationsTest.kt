/*
 * Covers push handling from arrival to the in-app list. The first test feeds a token and a message
 * to the push service built directly. It checks the posted notification and the token call on the
 * server paired with the install id. It then checks that the drawer's push list shows the message
 * and opens its deep link. The second test checks the list keeps its up arrow after recreation.
 */
package it.jalvatia.android.ui.drawer.push

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import androidx.appcompat.app.ActionBar
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.RemoteMessage
import es.galrobex.android.R
import es.galrobex.android.host.Hosting
import it.jalvatia.android.JalvatiaTest
import it.jalvatia.android.analytics.install.InstallAnalytics
import it.jalvatia.android.ui.launchers.pushes.services.FcmPushListenerService
import it.jalvatia.android.ui.mainscreen.MainScreenIntentBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushNotificationsTest : JalvatiaTest() {

    /**
     * Filters the server's recorded calls by type and returns each one's data object.
     */
    private fun sdkCalls(type: String) =
        server.state().getAsJsonArray("sdkCalls").map { it.asJsonObject }.filter { it["type"].asString == type }.map { it["data"].asJsonObject }

    @Test
    fun aPushIsNotifiedAndListedAndItsTokenReachesTheServer() {
        server
        val app = RuntimeEnvironment.getApplication()
        // Built and created through Robolectric, so its callbacks can be called directly rather
        // than by the messaging library.
        val service = Robolectric.buildService(FcmPushListenerService::class.java).create().get()
        service.onNewToken("token-1")
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("push_id", "42")
            putString("title", "New flyer")
            putString("message", "ElectroMax has a new flyer")
            putString("deeplink", "jalvatia://categories/2")
        }))
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // One wait covers both effects, as either may land after the calls return; single below
        // also fails on extra notifications.
        waitFor { notifications.allNotifications.isNotEmpty() && sdkCalls("jv.pushToken").isNotEmpty() }
        assertEquals("ElectroMax has a new flyer", shadowOf(notifications.allNotifications.single()).contentText)
        assertEquals(listOf("token-1" to InstallAnalytics.installId()), sdkCalls("jv.pushToken").map { it["token"].asString to it["device"].asString })

        // The drawer opens the list; the push there opens its link.
        val home = Hosting.launch(MainScreenIntentBuilder().context(app).defaults().flags().build()).get()
        home.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START)
        home.findViewById<NavigationView>(R.id.drawer_navigation).menu.performIdentifierAction(R.id.drawer_push, 0)
        // The drawer tap may start several intents; the sequence reads them until the push list's,
        // throwing if none matches.
        val started = generateSequence { nextStarted() }.first { it.component?.className == PushActivity::class.java.name }
        val list = Hosting.launch(started).get()
        assertTrue(list.texts().toString(), list.texts().containsAll(listOf("New flyer", "ElectroMax has a new flyer")))
        (list.findViewById<android.view.View>(R.id.push_title).parent as android.view.View).performClick()
        val link = nextStarted()
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("jalvatia://categories/2", link.dataString)
    }

    @Test
    fun theListKeepsItsBackArrowWhenRecreated() {
        server
        val list = Hosting.launch(Intent(RuntimeEnvironment.getApplication(), PushActivity::class.java))
        // The options are read after recreate, so they come from the screen as it is after
        // recreation.
        list.recreate()
        // A missing action bar counts as no options and fails the check.
        val options = (list.get() as PushActivity).supportActionBar?.displayOptions ?: 0
        assertTrue(options and ActionBar.DISPLAY_HOME_AS_UP != 0)
    }
}
