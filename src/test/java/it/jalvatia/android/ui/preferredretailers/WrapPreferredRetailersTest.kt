/*
 * Marks one retailer as preferred and checks that the wrap screen lists only that retailer's
 * flyers, fetched from the flyers endpoint with its id in retailerIds. The retailer comes from the
 * repository's default list, loaded through the fake server; getOrThrow fails the test if that
 * load fails.
 */
package it.jalvatia.android.ui.preferredretailers

import android.content.Intent
import es.galrobex.android.host.Hosting
import it.jalvatia.android.JalvatiaTest
import it.jalvatia.android.retailer.RetailersRepository
import it.jalvatia.android.ui.preferredretailers.wrap.WrapPreferredRetailersActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WrapPreferredRetailersTest : JalvatiaTest() {

    @Test
    fun ownScreenListsTheFlyersOfThePreferredRetailers() {
        server
        val retailer = runBlocking { RetailersRepository.loadDefaults() }.getOrThrow().first { it.name == "SuperAhorro" }
        // Stores the retailer's id and logo URL as a preferred retailer before the screen opens.
        PreferredRetailersRepository.add(retailer.id, retailer.logoUrl)

        val screen = Hosting.launch(Intent(RuntimeEnvironment.getApplication(), WrapPreferredRetailersActivity::class.java)).get()
        waitFor { screen.texts().any { it.contains(": ") } }

        val flyers = screen.texts().filter { it.contains(": ") }
        // The isNotEmpty check is needed because all returns true on an empty list.
        assertTrue(screen.texts().toString(), flyers.isNotEmpty() && flyers.all { it.startsWith("SuperAhorro: ") })
        // Checks that the flyer request carried the preferred retailer's id in retailerIds.
        assertTrue(server.hits().any { it.contains("/es/jv/v1/flyers?") && it.contains("retailerIds=${retailer.id}") })
    }
}
