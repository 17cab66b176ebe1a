/*
 * Robolectric tests of memos stored through MemoProvider. spain() starts the StubServer, sets
 * Spain and empties the memo table. edit() opens MyListEditorActivity on a memo, types a note,
 * optionally picks a reminder by spinner position and saves; storedMemo() reads back the single
 * row as ContentValues, which can be fed to edit() again to change that memo. fireAlarm() takes
 * the next scheduled alarm and runs MemoService on the intent its PendingIntent carries, the way
 * the alarm would start it. The tests check that the default reminder leads to a notification,
 * that choosing position 0 clears fireDate and leads to none, and the provider's idsIn query.
 */
package es.galrobex.android.data.service

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.net.Uri
import android.widget.EditText
import android.widget.Spinner
import es.galrobex.android.R
import es.galrobex.android.data.helper.Helper
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.presentation.fragment.MyListEditorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** A brochure page kept as a memo in the editor, its reminder alarm, and the reminder itself. */
@RunWith(RobolectricTestRunner::class)
class MemoTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Getters, so each read sees the current Application's services.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
    private val memos = Uri.parse("content://es.galrobex.android.data.persistence.db.provider.MemoProvider/memos")

    @Before
    fun spain() {
        Hosting.startServer()
        CountryUtil.setCountry(app, "es", false)
        app.contentResolver.delete(memos, null, null) // the memo database outlives a test's Application
    }

    /** Opens the editor on the memo, lets the user write the note and pick the reminder, and saves. */
    private fun edit(memo: ContentValues, note: String, reminder: Int? = null) {
        val editor = Hosting.launch(MyListEditorActivity.buildIntent(app, memo, false)).get()
        editor.findViewById<EditText>(R.id.memo_note).setText(note)
        // With no reminder the spinner keeps its default selection; the first test shows that
        // default schedules an alarm.
        reminder?.let { editor.findViewById<Spinner>(R.id.days).setSelection(it) }
        editor.findViewById<android.view.View>(R.id.memo_add_button).performClick()
        // The editor finishes itself after a save; if it stayed open, the save did not go through.
        assertTrue(editor.isFinishing)
    }

    private fun storedMemo(): ContentValues {
        val cursor = app.contentResolver.query(memos, null, null, null, null)!!
        // Exactly one row; after editing storedMemo() this shows the editor updated the row rather
        // than adding a second one.
        assertEquals(1, cursor.count)
        cursor.moveToFirst()
        return ContentValues().also {
            DatabaseUtils.cursorRowToContentValues(cursor, it)
            cursor.close()
            it.remove("outOfDate") // computed by the query, not a column
        }
    }

    /** Fires the next alarm as Android does: its PendingIntent starts MemoService. */
    private fun fireAlarm() {
        // Throws if no alarm is scheduled, so each test that calls this needs at least one.
        val alarm = alarms.nextScheduledAlarm!!
        val started = shadowOf(alarm.operation).savedIntent
        // handleIntent runs the service's work at once on this thread.
        Robolectric.buildIntentService(MemoService::class.java, started).create().handleIntent()
    }

    private fun memo() = ContentValues().apply {
        // Valid until six days from now, so the memo is still current when reminded.
        val validUntil = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 6) }
        put("brochureID", 1001)
        put("pageNr", 2)
        put("retailerID", 101)
        put("retailerName", "Mercado Sol")
        // Both dates use the app's own format, number 3, so they parse the way stored memos do.
        put("validFrom", Helper.getNewDateFormat(3).format(Calendar.getInstance().time))
        put("validUntil", Helper.getNewDateFormat(3).format(validUntil.time))
        put("previewImageUrl", "")
        put("country", "es")
    }

    @Test
    fun memoSavedWithAReminderIsRemindedWhenTheAlarmFires() {
        edit(memo(), "Comprar pan")
        assertEquals("Comprar pan", storedMemo().getAsString("note"))
        fireAlarm()
        val text = shadowOf(notifications.single()).contentText.toString()
        // The text is the note, a line break, then content that includes the retailer name; the
        // text is also the failure message.
        assertTrue(text, text.startsWith("Comprar pan\n") && text.contains("Mercado Sol"))
    }

    @Test
    fun editorChangesTheMemoAndDropsItsReminder() {
        edit(memo(), "Comprar pan")
        // The stored row, with its _id, is edited, so the change applies to the same memo.
        edit(storedMemo(), "Comprar pan y leche", reminder = 0)
        val changed = storedMemo()
        assertEquals("Comprar pan y leche", changed.getAsString("note"))
        // An empty fireDate is how a memo without a reminder is stored.
        assertEquals("", changed.getAsString("fireDate"))
        fireAlarm()
        // Firing the alarm after the reminder was dropped posts nothing.
        assertEquals(0, notifications.size)
    }

    @Test
    fun idListQueryReturnsOnlyTheNamedMemos() {
        // Inserted directly with an empty fireDate, so no editor and no alarm are involved.
        val first = app.contentResolver.insert(memos, memo().apply { put("fireDate", "") })!!
        app.contentResolver.insert(memos, memo().apply { put("fireDate", "") })
        // idsIn/ followed by the first memo's id, so only that one of the two memos should match.
        val cursor = app.contentResolver.query(Uri.withAppendedPath(memos, "idsIn/" + first.lastPathSegment), null, null, null, null)!!
        assertEquals(1, cursor.count)
        cursor.moveToFirst()
        assertEquals(first.lastPathSegment, cursor.getString(cursor.getColumnIndex("_id")))
        cursor.close()
    }
}
