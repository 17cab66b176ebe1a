/*
 * Opens the preferences from the home screen's drawer, switches full-screen ads off through the
 * Compose UI, and checks the stored flag and the tracked change. Compose content has no ordinary
 * views to search. The helpers therefore find the Compose root among the window's views, walk its
 * semantics tree, and read texts or fire click actions from the node configs.
 */
package it.jalvatia.android.ui.drawer.preferences

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import es.galrobex.android.R
import es.galrobex.android.host.Hosting
import it.jalvatia.android.JalvatiaTest
import it.jalvatia.android.ui.drawer.preferences.ui.PreferencesActivity
import it.jalvatia.android.ui.mainscreen.MainScreenIntentBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PreferencesTest : JalvatiaTest() {

    /** The drawer opens the ads preferences; turning the full-screen ads off is stored and tracked. */
    @Test
    fun interstitialAdsTurnedOffFromTheDrawer() {
        server
        val app = RuntimeEnvironment.getApplication()
        val home = Hosting.launch(MainScreenIntentBuilder().context(app).defaults().flags().build()).get()
        home.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START)
        home.findViewById<NavigationView>(R.id.drawer_navigation).menu.performIdentifierAction(R.id.drawer_preferences, 0)
        // nextStarted drains the recorded starts one at a time; the sequence ends at the first
        // null, so first throws if no preferences intent was started.
        val started = generateSequence { nextStarted() }.first { it.component?.className == PreferencesActivity::class.java.name }
        // Robolectric records started intents without launching them, so the screen is launched by
        // hand.
        val screen = Hosting.launch(started).get()
        assertTrue(screen.composeTexts().toString(), "Manage ads" in screen.composeTexts())

        screen.clickCompose("Manage ads")
        screen.clickCompose("Full-screen ads: on")
        assertTrue(screen.composeTexts().toString(), "Full-screen ads: off" in screen.composeTexts())
        // Reading with a default of true makes a missing key fail the check too.
        assertFalse(app.getSharedPreferences("jalvatia_prefs", Context.MODE_PRIVATE).getBoolean("ads_interstitial_enabled", true))
        // Only the first event of each group is read, and single below fails if more than one
        // preference change was sent.
        val changed = { server.state().getAsJsonArray("sdkCalls").map { it.asJsonObject }.filter { it["type"].asString == "streamfully" }
            .map { it["data"].asJsonObject["group"].asJsonObject["e"].asJsonArray[0].asJsonObject }.filter { it["et"].asString == "preference_changed" } }
        waitFor { changed().isNotEmpty() }
        assertEquals("false", changed().single()["at"].asJsonObject["enabled"].asString)
    }

    private fun Activity.composeNodes(): List<SemanticsNode> {
        // A view implementing ViewRootForTest hosts the Compose content; the search is depth-first
        // and stops at the first one.
        fun root(v: View): ViewRootForTest? = v as? ViewRootForTest
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        return all(root(window.decorView)!!.semanticsOwner.rootSemanticsNode)
    }

    /**
     * Text holds a list of annotated strings; a node without it gives an empty list.
     */
    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    private fun Activity.composeTexts() = composeNodes().flatMap { it.texts() }

    private fun Activity.clickCompose(text: String) {
        composeNodes().first { text in it.texts() && SemanticsActions.OnClick in it.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
        // Ten 20 ms idle steps, 200 ms in all, let the click's changes recompose before texts are
        // read again.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
    }
}
