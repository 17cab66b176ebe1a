/*
 * With system notifications turned off, the main screen starts FeatureDiscoveryActivity. Its
 * positive answer finishes it with RESULT_OK, and that result, handed back to the main screen,
 * selects the shopping list tab. Robolectric does not route results between activities, so
 * receiveResult carries the answer over by hand.
 */
package it.jalvatia.android.ui.mainscreen.featurediscovery

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import com.google.android.material.bottomnavigation.BottomNavigationView
import es.galrobex.android.R
import es.galrobex.android.host.Hosting
import it.jalvatia.android.JalvatiaTest
import it.jalvatia.android.ui.mainscreen.MainScreenIntentBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeatureDiscoveryTest : JalvatiaTest() {

    @Test
    fun withNotificationsOffTheDiscoveryAsksOnceAndItsAnswerOpensTheShoppingList() {
        server
        val app = RuntimeEnvironment.getApplication()
        // Turns notifications off before launch, because that state is what makes the main screen
        // start the discovery.
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        val home = Hosting.launch(MainScreenIntentBuilder().context(app).defaults().flags().build()).get()
        // Skips other started intents; first throws if the discovery activity is never started.
        val asked = generateSequence { nextStarted() }.first { it.component?.className == FeatureDiscoveryActivity::class.java.name }

        val discovery = Hosting.launch(asked).get()
        assertTrue(discovery.texts().toString(), discovery.texts().any { it.contains("reminded of the offers in your shopping list") })
        discovery.window.decorView.click(R.id.feature_discovery_positive)
        val answer = shadowOf(discovery)
        assertTrue(discovery.isFinishing)
        assertEquals(Activity.RESULT_OK, answer.resultCode)

        shadowOf(home).receiveResult(asked, answer.resultCode, answer.resultIntent)
        // Lets the main screen act on the result before the tab is checked.
        Hosting.settle()
        assertEquals(R.id.bottom_bar_shoppinglist, home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId)
    }
}
