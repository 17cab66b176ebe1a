package it.jalvatia.android.ui.search.retailerdetails

import android.content.Intent
import androidx.viewpager.widget.ViewPager
import com.melretec.sftracker.dvc.session.identifiers.SearchIdentifier
import es.galrobex.android.R
import es.galrobex.android.host.Hosting
import it.jalvatia.android.JalvatiaTest
import it.jalvatia.android.retailer.RetailersRepository
import it.jalvatia.android.ui.common.customviews.RetailerLogoActionView
import it.jalvatia.android.ui.preferredretailers.PreferredRetailersRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RetailerDetailsTest : JalvatiaTest() {

    @Test
    fun retailerPageShowsItsFlyersItsNearestStoresAndTheHeartMakesItPreferred() {
        server
        val app = RuntimeEnvironment.getApplication()
        // As the search hands it over, with no retailers loaded at start (a cold start from a link).
        val retailer = runBlocking(Dispatchers.IO) { RetailersRepository.search("ElectroMax") }.single()
        val intent = RetailerDetailsBuilder().withContext(app).withSource(SearchIdentifier).withRetailer(retailer).build().intent
        val page = Hosting.launch(intent).get() as RetailerDetailsActivity

        assertEquals("ElectroMax", page.findViewById<RetailerLogoActionView>(R.id.toolbar_action_view).title)
        waitFor { page.texts().any { it.startsWith("ElectroMax: ") } }
        assertTrue(page.texts().toString(), page.texts().filter { ": " in it }.all { it.startsWith("ElectroMax: ") })

        page.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        waitFor { page.texts().any { it.startsWith("ElectroMax Calle") } }
        // The stores page opens on the nearest store's details.
        assertTrue(page.texts().toString(), page.texts().containsAll(listOf("ElectroMax Calle de Alcalá", "Calle de Alcalá 10, 28003 Madrid")))
        assertTrue(server.hits().any { it.startsWith("GET /es/jv/v1/retailers/${retailer.id}/stores") })

        shadowOf(page).clickMenuItem(R.id.action_preferred_retailer)
        waitFor { runBlocking { PreferredRetailersRepository.getAll().first() }.isNotEmpty() }
        assertEquals(listOf(retailer.id), runBlocking { PreferredRetailersRepository.getAll().first() }.map { it.retailer.id })
        waitFor { server.state()["sdkCalls"].toString().contains("jv.preferredRetailers") }
        val saved = server.state().getAsJsonArray("sdkCalls").map { it.asJsonObject }.last { it["type"].asString == "jv.preferredRetailers" }
        assertEquals("[${retailer.id}]", saved["data"].asJsonObject["retailerIds"].toString())

        // Opened without a retailer, the page has no logo to load and no title.
        val empty = Hosting.launch(Intent(app, RetailerDetailsActivity::class.java)).get()
        assertNull(empty.findViewById<RetailerLogoActionView>(R.id.toolbar_action_view).retailerImageUrl)
    }
}
