/*
 * Opens a flyer in the landing viewer the way search or a push opens it. The viewer router starts
 * a link, the test launches the dispatcher the manifest resolves for it, then launches whatever
 * that dispatcher starts. With location granted, the cases check the toolbar, page and product
 * texts, the nearest-store banner, the favourite retailers line and the ad banner. Without
 * location, the banner must ask for permission. A viewer opened from a push must close on Up.
 */
package it.jalvatia.android.ui.viewer

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.melretec.core.sftracker.ExitMethod
import com.melretec.sftracker.dvc.session.identifiers.ExitMethodPush
import com.melretec.sftracker.dvc.session.identifiers.SearchOpenViewerIdentifier
import es.galrobex.android.R
import es.galrobex.android.host.Hosting
import it.jalvatia.android.JalvatiaTest
import it.jalvatia.android.retailer.RetailersRepository
import it.jalvatia.android.ui.preferredretailers.PreferredRetailersRepository
import it.jalvatia.android.ui.viewer.landingactivity.view.LandingFlyerActivity
import it.jalvatia.android.viewer.contract.model.flyergib.FlyerGib
import it.jalvatia.android.viewer.feature.router.ViewerRouter
import it.jalvatia.android.utils.permissions.location.LOCATION_PERMISSION_REQUEST
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LandingFlyerTest : JalvatiaTest() {

    /**
     * A getter, so each use reads the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Depth-first search for the first shown TextView with exactly this text; hidden views are
     * skipped, so a match behind another page is never tapped.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text && isShown -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    private fun Activity.tap(text: String) {
        // Throws if no shown view carries the text.
        window.decorView.withText(text)!!.performClick()
        Hosting.settle()
    }

    /** The flyer page the program's viewer router opens, through the deep-link dispatcher, as search opens it. */
    private fun openFlyer(flyerId: Int, page: Int, source: ExitMethod = SearchOpenViewerIdentifier): LandingFlyerActivity {
        server
        // A bare activity that only gives the router somewhere to start from.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        ViewerRouter(from).launchViewerAndWait(FlyerGib(1, "", flyerId, page), source)
        // The router's start is only recorded by Robolectric, so the test resolves and launches it
        // itself.
        val link = shadowOf(from).nextStartedActivity
        val dispatcher = app.packageManager.resolveActivity(link, 0)!!.activityInfo
        Hosting.launch(link.setClassName(dispatcher.packageName, dispatcher.name))
        // Waits until the dispatcher has queued its next start.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val viewer = Hosting.launch(nextStarted()).get() as LandingFlyerActivity
        // The viewer counts as ready once its title is set and the page container is shown.
        waitFor { viewer.supportActionBar?.title != null && viewer.findViewById<View>(R.id.wrap_container).isShown }
        return viewer
    }

    @Test
    fun flyerLinkShowsPagesProductDetailsNearestStoreAndPreferredRetailers() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        server
        runBlocking { RetailersRepository.loadDefaults() }
        // With 103, ElectroMax, marked preferred, the favourites line reads "Tus tiendas
        // favoritas: ElectroMax".
        PreferredRetailersRepository.add(103, null)

        // Flyer 1002 belongs to SuperAhorro, retailer 102 in the stores call checked below.
        val viewer = openFlyer(1002, 2)

        assertEquals("SuperAhorro", viewer.supportActionBar!!.title)
        assertEquals("Catálogo de temporada SuperAhorro", viewer.supportActionBar!!.subtitle)
        val texts = viewer.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Página 2", "Café molido 250 g · 9,71 €", "Tus tiendas favoritas: ElectroMax")))
        // Only the prefix of the store line is checked.
        assertTrue(texts.toString(), texts.any { it.startsWith("Tienda a ") })
        assertTrue(server.hits().any { it.startsWith("GET /es/jv/v1/retailers/102/stores") })
        // The top banner was asked for its ad unit and, never filled, stays hidden.
        val ad = viewer.findViewById<ViewGroup>(R.id.top_banner_adv).getChildAt(0) as AdManagerAdView
        assertEquals(app.getString(R.string.adv_retailer_media_ad_unit), ad.adUnitId)
        assertEquals(View.GONE, viewer.findViewById<View>(R.id.top_banner_adv_container).visibility)

        // Tapping the product opens its details in place of the page, so "Página 2" is no longer
        // shown.
        viewer.tap("Café molido 250 g · 9,71 €")
        assertTrue(viewer.texts().toString(), viewer.texts().containsAll(listOf("Café molido 250 g", "Tueste natural", "9,71 €")))
        assertTrue("Página 2" !in viewer.texts())

        // Back closes the details and shows the page again.
        viewer.onBackPressed()
        Hosting.settle()
        assertTrue(viewer.texts().toString(), "Página 2" in viewer.texts() && "Tueste natural" !in viewer.texts())
    }

    @Test
    fun withoutLocationTheBannerAsksForItInsteadOfTheStore() {
        // No location permission is granted in this case, so the banner asks for it and no stores
        // call is made.
        val viewer = openFlyer(1002, 1)

        assertTrue(viewer.texts().toString(), app.getString(R.string.banner_info_no_exact_permission_copy) in viewer.texts())
        assertTrue(server.hits().none { it.contains("/jv/v1/retailers/102/stores") })
        viewer.findViewById<View>(R.id.container_info).performClick()
        Hosting.settle()
        // The click asks for location with the app's own request code.
        assertEquals(LOCATION_PERMISSION_REQUEST, shadowOf(viewer as AppCompatActivity).lastRequestedPermission.requestCode)
    }

    @Test
    fun upAtTheRootClosesAFlyerOpenedFromAPush() {
        // ExitMethodPush marks the flyer as opened from a push.
        val viewer = openFlyer(1002, 1, ExitMethodPush)

        // android.R.id.home is the Up button; here, at the root, it finishes the viewer.
        shadowOf(viewer).clickMenuItem(android.R.id.home)
        assertTrue(viewer.isFinishing)
    }
}
