package es.galrobex.android.service

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import es.galrobex.android.data.helper.Helper
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** A memo stored through the older layer's MemoProvider sets its alarm; the alarm starts MemoService. */
@RunWith(RobolectricTestRunner::class)
class OldMemoReminderTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun memoReminderFiresAsANotificationThatOpensOldHome() {
        Hosting.startServer()
        CountryUtil.setCountry(app, "es", false)
        val memos = Uri.parse("content://es.galrobex.android.provider.MemoProvider/memos")
        app.contentResolver.delete(memos, null, null)
        val format = Helper.getNewDateFormat(3)
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1) }
        val inAWeek = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 7) }
        app.contentResolver.insert(memos, ContentValues().apply {
            put("brochureID", 1001); put("pageNr", 2); put("retailerID", 101); put("retailerName", "Mercado Sol")
            put("validFrom", format.format(Calendar.getInstance().time)); put("validUntil", format.format(inAWeek.time))
            put("note", "Comprar pan"); put("previewImageUrl", ""); put("country", "es")
            put("createdAt", format.format(Calendar.getInstance().time)); put("fireDate", format.format(tomorrow.time))
        })

        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm!!
        val started = shadowOf(alarm.operation).savedIntent
        assertEquals(MemoService::class.java.name, started.component!!.className)
        Robolectric.buildIntentService(MemoService::class.java, started).create().handleIntent()

        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        val text = shadowOf(notification).contentText.toString()
        assertTrue(text, text.startsWith("Comprar pan\n") && text.contains("Mercado Sol"))
        val home = shadowOf(notification.contentIntent).savedIntent
        assertEquals("es.galrobex.android.ui.activities.HomeActivity", home.component!!.className)
        assertEquals(9, home.getIntExtra("tab", 0))
    }
}
