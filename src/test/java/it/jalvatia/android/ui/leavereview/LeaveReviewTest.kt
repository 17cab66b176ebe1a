/*
 * Follows the drawer's unlike entry into the leave-review flow. The banner's positive button
 * reveals a comment form, submitting sends the comment, and the negative-scenario view appears.
 * The check of what was sent reads the fake server's recorded sdkCalls and takes the last
 * jv.feedback entry, so calls of other types do not affect it.
 */
package it.jalvatia.android.ui.leavereview

import android.view.Gravity
import android.view.View
import android.widget.EditText
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import es.galrobex.android.R
import es.galrobex.android.host.Hosting
import it.jalvatia.android.JalvatiaTest
import it.jalvatia.android.ui.leavereview.flow.LeaveReviewActivity
import it.jalvatia.android.ui.mainscreen.MainScreenIntentBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LeaveReviewTest : JalvatiaTest() {

    @Test
    fun unlikingTheAppAsksForACommentAndSendsIt() {
        // Reads the server property so its setup happens before launch.
        server
        val app = RuntimeEnvironment.getApplication()
        val home = Hosting.launch(MainScreenIntentBuilder().context(app).defaults().flags().build()).get()
        home.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START)
        home.findViewById<NavigationView>(R.id.drawer_navigation).menu.performIdentifierAction(R.id.drawer_unlike, 0)
        // Skips any other intents the main screen started; first throws if no review activity was
        // started.
        val started = generateSequence { nextStarted() }.first { it.component?.className == LeaveReviewActivity::class.java.name }

        val review = Hosting.launch(started).get()
        assertTrue(review.texts().contains(app.getString(R.string.leave_review_banner_title)))
        review.window.decorView.click(R.id.positive_button)
        assertTrue(review.findViewById<View>(R.id.comment_form_container).isShown)
        review.findViewById<EditText>(R.id.comment_input).setText("More stores, please")
        // Lets the counter update: the comment is 19 characters, shown against the 500 limit as
        // 19/500.
        Hosting.settle()
        assertTrue(review.texts().contains("19/500"))
        review.window.decorView.click(R.id.submit_button)

        // Sending is asynchronous, so the test waits for the result view rather than checking
        // right away.
        waitFor { review.findViewById<View>(R.id.negative_scenario_container).isShown }
        assertTrue(review.texts().contains(app.getString(R.string.leave_review_negative_scenario_message)))
        // last throws if no feedback call was recorded; picking the newest keeps earlier feedback
        // from counting.
        val sent = server.state().getAsJsonArray("sdkCalls").map { it.asJsonObject }.last { it["type"].asString == "jv.feedback" }["data"].asJsonObject
        assertEquals("NEGATIVE", sent["scenario"].asString)
        assertEquals("More stores, please", sent["comment"].asString)
    }
}
