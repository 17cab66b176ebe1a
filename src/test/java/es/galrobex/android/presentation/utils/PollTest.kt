/*
 * Runs the server's poll from end to end. The stub server, the sync work manager and a signed-up
 * user come first, and then the poll configuration is requested. Two brochure views made the way
 * the viewer makes them make the poll due, and the result of the check is scheduled. Launching
 * Home then shows the questions one dialog at a time. The test reads the answer requests back from
 * the server's hits in the order they were sent.
 */
package es.galrobex.android.presentation.utils

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil
import es.galrobex.android.domain.entities.Brochure
import es.galrobex.android.domain.entities.UserLocation
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.host.SignedUp
import es.galrobex.android.host.SyncWorkManager
import es.galrobex.android.presentation.ui.home_screen.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The server's poll (due after 2 views of a brochure, asked when the viewer closes), answered on Home. */
@RunWith(RobolectricTestRunner::class)
class PollTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Takes the most recent dialog and asserts it is showing, so each call made after a click
     * returns the next question.
     */
    private fun question(): AlertDialog {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(true, dialog.isShowing)
        return dialog
    }

    /**
     * Reads the AlertDialog's standard message view; the !! fails if the dialog uses a layout
     * without it.
     */
    private val AlertDialog.text get() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun pollDueAfterBrochureViewsAsksItsQuestionsAndSendsTheAnswers() {
        val server = Hosting.startServer()
        SyncWorkManager.start(app)
        SignedUp.user("es", "Madrid", 40.41685, -3.7032)
        // The poll configuration comes from the server after settling, so the server and the
        // signed-up user must already exist.
        PollManager.initPollConfiguration(app)
        Hosting.settle()
        // What the viewer does: a brochure view when it opens, the poll check when it closes.
        val brochure = Brochure().apply { brochureId = "1001"; retailerId = "101" }
        PollManager.addBrochureViewFor(app, brochure)
        // After one view the check returns null, so the poll is not due yet.
        assertNull(PollManager.shouldShowPollForBV(app, brochure, 1, true))
        PollManager.addBrochureViewFor(app, brochure)
        // The second view makes the check return a poll, which scheduleShowPoll keeps for Home to
        // show.
        PollManager.scheduleShowPoll(app, PollManager.shouldShowPollForBV(app, brochure, 1, true))

        Hosting.launch(HomeActivity.buildIntent(app))
        assertEquals("¿Encontraste lo que buscabas?", question().text)
        // The positive button on the first question and the negative one on the second give the
        // two different answers checked at the end.
        question().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Hosting.settle()
        assertEquals("¿Recomendarías la aplicación?", question().text)
        question().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        Hosting.settle()

        val udid = ConfigurationUtil.getUdid(app)
        // Each answer hits a URL like ".../poll/11/answer/<udid>/1/1?..."; the part between the
        // udid and "?" is kept, so that example gives "1/1".
        val answers = server.hits().filter { it.contains("/poll/11/answer/$udid/") }.map { it.substringAfter("/answer/$udid/").substringBefore("?") }
        assertEquals(listOf("1/1", "2/2"), answers)
    }
}
