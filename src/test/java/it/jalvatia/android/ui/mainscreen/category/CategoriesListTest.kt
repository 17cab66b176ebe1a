/*
 * Opens the main screen straight on the categories tab. It checks the list built from the fake
 * server's categories and that the categories endpoint was requested.
 */
package it.jalvatia.android.ui.mainscreen.category

import es.galrobex.android.R
import es.galrobex.android.host.Hosting
import it.jalvatia.android.JalvatiaTest
import it.jalvatia.android.ui.mainscreen.MainScreenIntentBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CategoriesListTest : JalvatiaTest() {

    @Test
    fun theMainScreenOpenedOnTheCategoriesListsTheServersCategories() {
        server
        val app = RuntimeEnvironment.getApplication()
        val home = Hosting.launch(MainScreenIntentBuilder().context(app).tab(R.id.bottom_bar_categories).flags().build()).get()
        // Waits for a later category so the list is known to be filled before counting.
        waitFor { home.texts().any { it.startsWith("Hogar y moda") } }

        // Matching " flyer" catches both the singular and the plural line.
        val lines = home.texts().filter { it.contains(" flyer") }
        assertEquals(listOf("Supermercados: 4 flyers", "Electrónica: 4 flyers"), lines.take(2))
        // Exactly four category lines are expected, with the first two in server order.
        assertEquals(4, lines.size)
        assertTrue(server.hits().any { it.startsWith("GET /es/jv/v1/categories") })
    }
}
