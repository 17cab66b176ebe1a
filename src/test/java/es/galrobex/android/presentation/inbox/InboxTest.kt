/*
 * Drives the inbox from home's menu against the test server, which the tests expect to hold
 * messages 1 to 3 for this device. The badge is read from the inbox menu item's action view. The
 * inbox is opened through onOptionsItemSelected, then the Intent that home started is launched.
 * The server keeps per-device lists of read and deleted message ids, so each action is checked
 * there as well as on screen.
 */
package es.galrobex.android.presentation.inbox

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import es.galrobex.android.R
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.host.SignedUp
import es.galrobex.android.presentation.ui.home_screen.HomeActivity
import es.galrobex.android.presentation.ui.inbox.InboxActivity
import es.galrobex.android.presentation.ui.viewer.ViewerMainActivity
import es.galrobex.android.presentation.utils.ConfigurationUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class InboxTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer

    @Before
    fun signedUp() {
        server = Hosting.startServer()
        SignedUp.user("es", "Madrid", 40.4168, -3.7038)
    }

    /** Home on its profile tab: the inbox menu and badge are Home's, whatever the tab. */
    private fun home() = Hosting.launch(HomeActivity.buildIntent(app).putExtra("selected_tab", 6))

    /**
     * This returns null when the badge view is hidden, so an empty inbox can be told apart from a
     * visible count.
     */
    private fun badge(home: Activity): String? {
        val item = shadowOf(home).optionsMenu.findItem(R.id.menu_inbox)
        val text = item.actionView!!.findViewById<TextView>(R.id.badge_text)
        return if (text.visibility == View.VISIBLE) text.text.toString() else null
    }

    private fun openInbox(home: HomeActivity): InboxActivity {
        home.onOptionsItemSelected(shadowOf(home).optionsMenu.findItem(R.id.menu_inbox))
        return Hosting.launch(shadowOf(app).nextStartedActivity).get() as InboxActivity
    }

    /**
     * A RecyclerView has no child views until it is measured and laid out. A box 1000 px wide and
     * 3000 px high lets the rows these tests use all become children, so childCount is the number
     * of rows shown.
     */
    private fun rows(inbox: Activity): RecyclerView {
        val list = inbox.findViewById<RecyclerView>(R.id.listInbox)
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0)
        list.layout(0, 0, 1000, 3000)
        return list
    }

    private fun title(row: View) = row.findViewById<TextView>(R.id.inbox_title).text.toString()

    /**
     * The device entry is matched on the end of its key, which must end with this device's UDID;
     * first() throws if no key does.
     */
    private fun deviceState() = server.state().getAsJsonObject("devices").entrySet()
        .first { it.key.endsWith(ConfigurationUtil.getUdid(app)) }.value.asJsonObject

    @Test
    fun badgeReadDeleteAndBrochureMessage() {
        val homeController = home()
        val home = homeController.get() as HomeActivity
        assertEquals("3", badge(home))

        // opening the search message marks it read on the server and starts the search
        var inbox = openInbox(home)
        var list = rows(inbox)
        assertEquals(3, list.childCount)
        // Row 2 is the search message, and clicking it is expected to mark message 3 read.
        list.getChildAt(2).performClick()
        Hosting.settle()
        assertEquals(listOf("3"), deviceState().getAsJsonArray("inboxRead").map { it.asString })
        assertEquals("pan", shadowOf(app).nextStartedActivity.data.toString())
        // The badge is read again after home pauses and resumes: 3 messages minus 1 read gives
        // "2".
        homeController.pause().resume()
        Hosting.settle()
        assertEquals("2", badge(home))

        // swiping the welcome message to the left deletes it on the server
        inbox = openInbox(home)
        list = rows(inbox)
        // The private fields mCallback and swipeToDismissTouchHelper are reached by reflection so
        // that onSwiped can be called without a drag gesture. Renaming either field makes
        // getDeclaredField throw NoSuchFieldException.
        val touch = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
        val helper = InboxActivity::class.java.getDeclaredField("swipeToDismissTouchHelper").apply { isAccessible = true }
        val callback = touch.get(helper.get(inbox)) as ItemTouchHelper.Callback
        callback.onSwiped(list.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        Hosting.settle()
        assertEquals(listOf("1"), deviceState().getAsJsonArray("inboxDeleted").map { it.asString })
        // rows() is called again so the list is laid out after the adapter change and has two
        // children.
        list = rows(inbox)
        assertEquals(2, list.childCount)

        // the brochure message opens the brochure in the viewer
        list.getChildAt(0).performClick()
        val viewer = shadowOf(app).nextStartedActivity
        assertEquals(ViewerMainActivity::class.java.name, viewer.component!!.className)
        assertEquals("1001", viewer.getStringExtra("id"))
    }

    @Test
    fun emptyInbox() {
        val udid = ConfigurationUtil.getUdid(app)
        // Messages 1 to 3 are deleted straight on the server before home opens, so home starts
        // with nothing to show.
        for (id in 1..3) URL(server.url() + "/es/api/v1/inbox/$udid/delete/$id").readText()
        val home = home().get() as HomeActivity
        assertEquals(null, badge(home))
        val inbox = openInbox(home)
        assertEquals(View.VISIBLE, inbox.findViewById<View>(R.id.empty_view_container).visibility)
        assertEquals(0, rows(inbox).childCount)
    }
}
