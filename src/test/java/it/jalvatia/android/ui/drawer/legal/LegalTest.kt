/*
 * Checks where the legal screens send the user. The info screen's terms entry starts the app's web
 * screen with the server's terms URL as an extra. The privacy screen, after its request to the
 * server, opens its policy as a plain data URI.
 */
package it.jalvatia.android.ui.drawer.legal

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import es.galrobex.android.host.Hosting
import it.jalvatia.android.JalvatiaTest
import it.jalvatia.android.ui.base.activity.web.BaseWebViewActivity
import it.jalvatia.android.ui.base.activity.web.DCWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LegalTest : JalvatiaTest() {

    /** The terms entry opens the program's web page on the server's terms; privacy opens the server's privacy policy. */
    @Test
    fun legalEntriesOpenTheServersPages() {
        server
        val app = RuntimeEnvironment.getApplication()
        val info = Hosting.launch(Intent(app, InfoContactActivity::class.java)).get()
        // takeLast keeps the check to the entries, whatever texts come before them in the tree.
        assertEquals(listOf("Info", "Terms of use", "Licences", "Contacts", "Send a report"), info.texts().takeLast(5))
        info.clickText("Terms of use")
        val terms = nextStarted()
        assertEquals(DCWebViewActivity::class.java.name, terms.component!!.className)
        assertEquals(server.url() + "/es/page/terms", terms.getStringExtra(BaseWebViewActivity.EXTRA_URL))

        val privacy = Hosting.launch(Intent(app, PrivacyPolicyMenuActivity::class.java)).get()
        waitFor { "Privacy policy" in privacy.texts() }
        assertTrue(server.hits().any { it.startsWith("GET /es/jv/v1/gdpr") })
        privacy.clickText("Privacy policy")
        assertEquals(server.url() + "/es/page/privacy", nextStarted().dataString)
    }

    /**
     * Depth-first search for the first TextView whose text equals the given one exactly; the
     * non-null assertion fails the test when none is shown, and settle runs what the click queued.
     */
    private fun Activity.clickText(text: String) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
        else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(window.decorView)!!.performClick()
        Hosting.settle()
    }
}
