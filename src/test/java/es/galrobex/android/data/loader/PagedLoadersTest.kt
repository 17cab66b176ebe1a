/*
 * Robolectric tests of what BrochuresLoader and InboxEntriesLoader do when loading a next page
 * fails. apiServer() writes an API URL into the DebugOptions preferences and reloads BasicConfig,
 * so each test can point the app at the StubServer or at a closed port between loads. In both
 * tests a first page is loaded and updateOffset() is called before the next-page loader is built
 * and run. One test checks that a failed page is requested again with the same offset; the other
 * checks that the inbox loader hands back the list it already had.
 */
package es.galrobex.android.data.loader

import android.content.Context
import es.galrobex.android.domain.entities.UserLocation
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.presentation.utils.BasicConfig
import es.galrobex.android.presentation.utils.DebugOptions
import es.galrobex.android.presentation.utils.UserLocationUtil
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Paged lists: a next page whose request failed is asked for again, and the pages already loaded stay. */
@RunWith(RobolectricTestRunner::class)
class PagedLoadersTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()

    private fun apiServer(url: String) {
        // commit() writes synchronously, so updateBasicConfig on the next line reads the new URL.
        app.getSharedPreferences(DebugOptions.PREFERENCES, Context.MODE_PRIVATE).edit().putString(DebugOptions.PREF_API, url).commit()
        BasicConfig.updateBasicConfig(app)
    }

    @Test
    fun aNextPageThatFailedIsAskedForAgainOnTheNextStart() {
        val server = Hosting.startServer()
        // The user location is set before the configuration is loaded.
        UserLocationUtil.setUserLocation(app, UserLocation("Madrid", 40.41685, -3.7032))
        BasicConfig.updateBasicConfig(app)
        val first = BrochuresLoader(app, BrochuresLoader.OPTION_POPULAR, false, null).loadInBackground()
        BrochuresLoader.updateOffset()
        val next = BrochuresLoader(app, BrochuresLoader.OPTION_POPULAR, true, first)
        // Captured before the failing load, so the retry must carry the same offset, not one
        // advanced past the failure.
        val nextPage = "offset=" + BrochuresLoader.getOffset()

        // Nothing listens on port 1 of the loopback address, so the request fails to connect.
        apiServer("http://127.0.0.1:1") // the server is out of reach
        next.loadInBackground()
        apiServer(server.url())
        next.loadInBackground()
        // All recorded requests are the failure message.
        assertTrue(server.hits().toString(), server.hits().any { it.contains("/brochures/popular") && it.contains(nextPage) })
    }

    @Test
    fun anInboxNextPageThatFailedKeepsTheMessagesAlreadyLoaded() {
        val server = Hosting.startServer()
        apiServer(server.url())
        val first = InboxEntriesLoader(app, false, null).loadInBackground()
        assertNotNull(first)
        InboxEntriesLoader.updateOffset()

        apiServer("http://127.0.0.1:1") // the server is out of reach
        // assertSame checks that the very instance passed in comes back, not merely an equal list.
        assertSame(first, InboxEntriesLoader(app, true, first).loadInBackground())
    }
}
