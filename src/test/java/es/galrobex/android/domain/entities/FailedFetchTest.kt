package es.galrobex.android.domain.entities

import es.galrobex.android.domain.exceptions.HttpException
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A list fetched from the server: a failed request is reported, not taken for an empty list. */
@RunWith(RobolectricTestRunner::class)
class FailedFetchTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aFailedRequestThrowsInsteadOfGivingAnEmptyList() {
        val missing = Hosting.startServer().url() + "/api/v2/no/such/list"
        assertThrows(HttpException::class.java) { GeofencePoints(app, missing) }
        assertThrows(HttpException::class.java) { InboxEntries(app, missing) }
    }
}
