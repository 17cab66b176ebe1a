/*
 * Drives the older viewer's memo reminder flow through Robolectric shadows. editorFromViewer opens
 * brochure 1001 in ViewerMainActivity against the server Hosting starts, draws the shown page,
 * taps the memo action and returns the editor intent the viewer started. save launches that
 * intent, picks a reminder position, types a note and taps the save image. The first test follows
 * the alarm that the save scheduled into MemoService and checks the notification it posts; the
 * second rewrites the memo's validUntil before saving and checks when the alarm fires.
 * editorFromViewer has to run before save, because save needs the intent it returns.
 */
package es.galrobex.android.service

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import es.galrobex.android.R
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.ui.activities.ViewerMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.concurrent.thread

/** A page saved from the older viewer with a reminder sets its alarm; the alarm starts MemoService. */
@RunWith(RobolectricTestRunner::class)
class OldMemoReminderTest : AppTest() {

    /**
     * Application whose content resolver, alarm and notification managers and started-activity
     * queue the tests read through shadows.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** The memo editor as the older viewer's "save page" opens it for a page of brochure 1001. */
    private fun editorFromViewer(): Intent {
        // Started before the viewer so that its requests for brochure 1001 and its page image get
        // answers.
        Hosting.startServer()
        CountryUtil.setCountry(app, "es", false)
        // Deletes every row under the memo URI so the test begins with no stored memo.
        app.contentResolver.delete(Uri.parse("content://es.galrobex.android.provider.MemoProvider/memos"), null, null)
        val viewer = Hosting.launch(Intent(app, ViewerMainActivity::class.java).putExtra("id", "1001")).get() as ViewerMainActivity
        val page = viewer.currentPageView!!
        // Bitmap.createBitmap throws on a zero width or height, so the page view must already be
        // laid out when this runs.
        page.draw(Canvas(Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888))) // as the screen draws it
        viewer.findViewById<View>(R.id.viewer_action_bar_memo).performClick()
        // nextStartedActivity takes the intent off the shadow's queue; here it is the editor that
        // the memo action started.
        return shadowOf(viewer).nextStartedActivity
    }

    private fun save(editor: Intent, reminder: Int, note: String) {
        val screen = Hosting.launch(editor).get()
        // The reminder is a spinner position, not a day count: with the entries off, same day,
        // then 1 to 7 days before, position 2 is one day before and position 4 is three days
        // before.
        screen.findViewById<Spinner>(R.id.remindme_spinner).setSelection(reminder)
        screen.findViewById<EditText>(R.id.note_input).setText(note)
        // Tapping note_image saves the memo and schedules its alarm, which the tests then read.
        screen.findViewById<View>(R.id.note_image).performClick()
    }

    @Test
    fun savedPageRemindsAsANotificationThatOpensOldHome() {
        save(editorFromViewer(), 2, "Comprar pan") // "1 day before"

        // The !! fails the test when the save scheduled no alarm.
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm!!
        // The alarm's PendingIntent carries the intent it will send, and that intent's component
        // must be MemoService.
        val started = shadowOf(alarm.operation).savedIntent
        assertEquals(MemoService::class.java.name, started.component!!.className)
        // create() runs only onCreate, so the protected onHandleIntent is reached by reflection;
        // an exception inside the thread does not fail the test by itself, but it leaves no
        // notification for the check below.
        val service = Robolectric.buildIntentService(MemoService::class.java, started).create().get()
        // on a worker thread, as Android runs an IntentService (it downloads the page's image there)
        thread { MemoService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, started) }.join()

        // single() fails unless exactly one notification was posted.
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        val text = shadowOf(notification).contentText.toString()
        // The text must start with the note on its own line and must also name the brochure's
        // retailer.
        assertTrue(text, text.startsWith("Comprar pan\n") && text.contains("Mercado Sol"))
        val home = shadowOf(notification.contentIntent).savedIntent
        assertEquals("es.galrobex.android.ui.activities.HomeActivity", home.component!!.className)
        // The default of 0 makes a missing tab extra fail the check against 9.
        assertEquals(9, home.getIntExtra("tab", 0))
    }

    @Test
    fun aReminderInTheNextYearIsSet() {
        val editor = editorFromViewer()
        // The editor intent carries the page as ContentValues under "memo".
        val memo = editor.getParcelableExtra<ContentValues>("memo")!!
        // a brochure valid until 6 January of next year, reminded 3 days before: on the 3rd
        val until = Calendar.getInstance().apply { set(get(Calendar.YEAR) + 1, Calendar.JANUARY, 6, 0, 0, 0) }
        // Worked example: in year Y the stored text is Y+1-01-06 00:00:00; Locale.US keeps the
        // digits ASCII.
        memo.put("validUntil", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(until.time))
        // putExtra replaces the earlier "memo" extra with the edited values.
        save(editor.putExtra("memo", memo), 4, "Regalos") // "3 days before"

        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm!!
        val fires = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        // 6 January minus 3 days is 3 January, still in next year, at hour 8; comparing one list
        // shows all four fields when the check fails.
        assertEquals(listOf(until.get(Calendar.YEAR), Calendar.JANUARY, 3, 8),
            listOf(fires.get(Calendar.YEAR), fires.get(Calendar.MONTH), fires.get(Calendar.DAY_OF_MONTH), fires.get(Calendar.HOUR_OF_DAY)))
    }
}
