/*
 * Tests the older TickerService together with the TickerProvider content provider and the stub
 * server. The first test starts the service with the item and task type 16, which sends a register
 * request. It then deletes the local rows and starts the service with task type 1, which sends an
 * init request and restores the alert from the server. The second test inserts a row with no
 * deactivation link and starts the service with task type 9 for that subject. Only an exception
 * during settle would make it fail.
 */
package es.galrobex.android.service

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.models.TickerItem
import es.galrobex.android.presentation.utils.ConfigurationUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The older layer adds an alert through its TickerService, then syncs the alerts with the server. */
@RunWith(RobolectricTestRunner::class)
class OldAlertsSyncTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()

    private fun storedSubjects(): List<String> {
        // Queries the provider's SEARCH path and collects the subject column of each row; the !!
        // fails if the resolver returns no cursor.
        val cursor = app.contentResolver.query(Uri.parse("content://es.galrobex.android.provider.TickerProvider/SEARCH"), null, null, null, null)!!
        val subjects = mutableListOf<String>()
        while (cursor.moveToNext()) subjects += cursor.getString(cursor.getColumnIndex("subject"))
        // The cursor is closed before returning, since the list already holds the values.
        cursor.close()
        return subjects
    }

    @Test
    fun addedAlertIsRegisteredAndKeptByTheSync() {
        val server = Hosting.startServer()
        CountryUtil.setCountry(app, "es", false)
        val udid = ConfigurationUtil.getUdid(app)
        val item = TickerItem().apply { subject = "pan" }
        app.startService(Intent(app, TickerService::class.java).putExtra(TickerService.taskTypeExtra, 16)
                .putExtra("es.galrobex.android.ticker_item", item))
        Hosting.settle()
        // The register URL carries the udid, the SEARCH type and the subject.
        assertTrue(server.hits().any { it.contains("/alert/$udid/register/SEARCH/pan/") })
        // Deleting every local row through the "all" path means the stored subject afterwards can
        // only come from the sync.
        app.contentResolver.delete(Uri.parse("content://es.galrobex.android.provider.TickerProvider/all"), null, null)

        app.startService(Intent(app, TickerService::class.java).putExtra(TickerService.taskTypeExtra, 1))
        Hosting.settle()
        assertTrue(server.hits().any { it.contains("/alert/$udid/init/") })
        // Exactly one row, so the sync did not duplicate the alert.
        assertEquals(listOf("pan"), storedSubjects())
    }

    @Test
    fun removingAStoredAlertWithoutDeactivationLinkDoesNotCrash() {
        Hosting.startServer()
        // The row is inserted directly with id 77 and no link column, so the service finds it
        // without any link.
        app.contentResolver.insert(Uri.parse("content://es.galrobex.android.provider.TickerProvider"),
                ContentValues().apply { put("_id", "77"); put("subject", "nolink"); put("page", 1) })
        val item = TickerItem().apply { subject = "nolink" }
        app.startService(Intent(app, TickerService::class.java).putExtra(TickerService.taskTypeExtra, 9)
                .putExtra("es.galrobex.android.ticker_item", item))
        // No assertion: the test passes as long as nothing throws while the service runs.
        Hosting.settle()
    }
}
