/*
 * Starts MapSearchActivity as a search with the extras that OldDeepLinkTest sees a
 * "filiales-r-104" link produce: retailer filter "104" and name "TecnoPunto". It checks that the
 * stores request carries retailerFilter=104 and that the action bar shows the name. It also checks
 * that each row of the fragment tagged "storeListFragment" starts with the name followed by " - ".
 */
package es.galrobex.android.ui.activities

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.host.SignedUp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.StoreListFragment

/** The older layer's store search: a picked suggestion's retailer shows only its stores. */
@RunWith(RobolectricTestRunner::class)
class OldMapSearchTest : AppTest() {

    @Test
    fun searchShowsOnlyTheRetailersStores() {
        val server = Hosting.startServer()
        SignedUp.user("es", "Madrid", 40.4306, -3.6845)
        val intent = Intent(RuntimeEnvironment.getApplication(), MapSearchActivity::class.java)
            .setAction(Intent.ACTION_SEARCH)
            .putExtra("extra_retailer_filter", "104")
            .putExtra("extra_retailer_name", "TecnoPunto")
        val activity = Hosting.launch(intent).get() as AppCompatActivity
        assertTrue(server.hits().toString(), server.hits().any { it.contains("/api/v2/stores") && it.contains("retailerFilter=104") })
        assertEquals("TecnoPunto", activity.supportActionBar!!.title)
        val list = activity.supportFragmentManager.findFragmentByTag("storeListFragment") as StoreListFragment
        // Rows come from the adapter, so rows that have no view yet are included.
        val rows = (0 until list.listAdapter.count).map { list.listAdapter.getItem(it).toString() }
        // isNotEmpty is needed because all() is true for an empty list.
        assertTrue(rows.toString(), rows.isNotEmpty() && rows.all { it.startsWith("TecnoPunto - ") })
    }
}
