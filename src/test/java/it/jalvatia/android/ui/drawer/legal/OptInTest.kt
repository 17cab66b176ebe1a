/*
 * Checks that the opt-in screen finishes by itself once launched and that an opt-in
 * preference-centre event with consent false reaches the server.
 */
package it.jalvatia.android.ui.drawer.legal

import android.content.Intent
import es.galrobex.android.host.Hosting
import it.jalvatia.android.JalvatiaTest
import it.jalvatia.android.ui.drawer.legal.customization.OptInActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OptInTest : JalvatiaTest() {

    /** The consent service's preference centre closes without a choice: the screen closes and the missing consent is tracked. */
    @Test
    fun theConsentScreenOpensThePreferenceCentreAndClosesWithIt() {
        server
        val optIn = Hosting.launch(Intent(RuntimeEnvironment.getApplication(), OptInActivity::class.java)).get()
        waitFor { optIn.isFinishing }
        assertTrue(optIn.isFinishing)
        // Picks the consent values out of the server's recorded calls: each streamfully call holds
        // a group of events under e, and those typed optin_preference_center carry consent in at.
        // It is a lambda so each waitFor pass reads the state afresh.
        val consent = {
            server.state().getAsJsonArray("sdkCalls").map { it.asJsonObject }.filter { it["type"].asString == "streamfully" }
                .flatMap { it["data"].asJsonObject["group"].asJsonObject["e"].asJsonArray.map { e -> e.asJsonObject } }
                .filter { it["et"].asString == "optin_preference_center" }.map { it["at"].asJsonObject["consent"].asString }
        }
        waitFor { consent().isNotEmpty() }
        assertEquals(listOf("false"), consent())
    }
}
