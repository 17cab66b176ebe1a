/*
 * Drives the retailer details screen under Robolectric against the test server. The first case
 * checks the toolbar title, the flyer texts and the stores page. It also checks that the heart
 * stores the retailer as preferred and reports it to the server. The second case makes the heart's
 * first send fail and checks that the snackbar's retry sends it again. Both cases change
 * PreferredRetailersRepository, one shared object, so what one case leaves in it is seen by the
 * other.
 */
package it.jalvatia.android.ui.search.retailerdetails

import android.content.Context
import android.content.Intent
import android.view.View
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
        // Evaluated only for its side effect, since the value is dropped; every case reads it
        // before touching repositories or screens.
        server
        val app = RuntimeEnvironment.getApplication()
        // As the search hands it over, with no retailers loaded at start (a cold start from a link).
        val retailer = runBlocking(Dispatchers.IO) { RetailersRepository.search("ElectroMax") }.single()
        val intent = RetailerDetailsBuilder().withContext(app).withSource(SearchIdentifier).withRetailer(retailer).build().intent
        // get() hands back the started activity, and the cast fails the case if the intent reaches
        // another class.
        val page = Hosting.launch(intent).get() as RetailerDetailsActivity

        // The logo view's title comes from the retailer passed in the intent, before any flyer has
        // loaded.
        assertEquals("ElectroMax", page.findViewById<RetailerLogoActionView>(R.id.toolbar_action_view).title)
        waitFor { page.texts().any { it.startsWith("ElectroMax: ") } }
        // Every text containing ": " must belong to ElectroMax, so a flyer from another retailer
        // fails the case; the list itself is the failure message.
        assertTrue(page.texts().toString(), page.texts().filter { ": " in it }.all { it.startsWith("ElectroMax: ") })

        // Item 1 of the pager is the stores page, and setting currentItem switches to it without a
        // swipe.
        page.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        waitFor { page.texts().any { it.startsWith("ElectroMax Calle") } }
        // The stores page opens on the nearest store's details.
        assertTrue(page.texts().toString(), page.texts().containsAll(listOf("ElectroMax Calle de Alcalá", "Calle de Alcalá 10, 28003 Madrid")))
        // The stores must be asked for on this retailer's own path, matched by its id.
        assertTrue(server.hits().any { it.startsWith("GET /es/jv/v1/retailers/${retailer.id}/stores") })

        // The save after the click runs asynchronously, hence the waits that follow.
        shadowOf(page).clickMenuItem(R.id.action_preferred_retailer)
        waitFor { runBlocking { PreferredRetailersRepository.getAll().first() }.isNotEmpty() }
        // The list must hold just this retailer, so any entry left over from another case fails
        // here.
        assertEquals(listOf(retailer.id), runBlocking { PreferredRetailersRepository.getAll().first() }.map { it.retailer.id })
        waitFor { server.state()["sdkCalls"].toString().contains("jv.preferredRetailers") }
        val saved = server.state().getAsJsonArray("sdkCalls").map { it.asJsonObject }.last { it["type"].asString == "jv.preferredRetailers" }
        // The last jv.preferredRetailers call the server recorded must carry exactly this id as a
        // JSON array; for an id of 7 the expected text is [7].
        assertEquals("[${retailer.id}]", saved["data"].asJsonObject["retailerIds"].toString())

        // Opened without a retailer, the page has no logo to load and no title.
        val empty = Hosting.launch(Intent(app, RetailerDetailsActivity::class.java)).get()
        assertNull(empty.findViewById<RetailerLogoActionView>(R.id.toolbar_action_view).retailerImageUrl)
    }

    @Test
    fun theRetryOfAHeartThatCouldNotBeSentSendsItAgainAndKeepsTheRetailerPreferred() {
        server
        val app = RuntimeEnvironment.getApplication()
        // getOrThrow fails the case on a load error, and first throws if SuperAhorro is not among
        // the defaults.
        val retailer = runBlocking { RetailersRepository.loadDefaults() }.getOrThrow().first { it.name == "SuperAhorro" }
        // Starting from not preferred, so the final check proves the tap added it.
        PreferredRetailersRepository.remove(retailer.id)
        val intent = RetailerDetailsBuilder().withContext(app).withSource(SearchIdentifier).withRetailer(retailer).build().intent
        val page = Hosting.launch(intent).get() as RetailerDetailsActivity
        waitFor { page.texts().any { it.startsWith("SuperAhorro: ") } }

        // The server cannot be reached while the heart is sent.
        val debug = app.getSharedPreferences("debug_options", Context.MODE_PRIVATE)
        // Kept so the original value can be put back once the failed send is seen; it is null when
        // no value was set.
        val api = debug.getString("api_url", null)
        // commit() writes synchronously, so the click that follows already uses the unreachable
        // address.
        debug.edit().putString("api_url", "http://127.0.0.1:9").commit()
        shadowOf(page).clickMenuItem(R.id.action_preferred_retailer)
        // The failure shows as the error string among the page texts.
        waitFor { page.texts().contains(app.getString(R.string.preferred_retailer_error)) }
        // Restored before the retry so it reaches the test server; putting null back removes the
        // key, as SharedPreferences does for a null string.
        debug.edit().putString("api_url", api).commit()

        page.findViewById<View>(R.id.snackbar_action).performClick()
        waitFor { server.state()["sdkCalls"].toString().contains("jv.preferredRetailers") }
        assertTrue(runBlocking { PreferredRetailersRepository.getAll().first() }.any { it.retailer.id == retailer.id })
        val saved = server.state().getAsJsonArray("sdkCalls").map { it.asJsonObject }.last { it["type"].asString == "jv.preferredRetailers" }
        // Checked with any rather than equality, so other ids in the array do not fail it.
        assertTrue(saved.toString(), saved["data"].asJsonObject["retailerIds"].asJsonArray.any { it.asInt == retailer.id })
        // The list outlives the test (the repository is a singleton): the other case expects it empty.
        PreferredRetailersRepository.remove(retailer.id)
    }
}
