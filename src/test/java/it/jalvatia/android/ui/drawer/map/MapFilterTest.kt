/*
 * Checks the map filter screen: the server's categories are listed as checkboxes after an all
 * entry. Unticking one and then going back returns the ids still ticked in a MapFilter, under the
 * same extra key used for the sheet type.
 */
package it.jalvatia.android.ui.drawer.map

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import es.galrobex.android.R
import es.galrobex.android.host.Hosting
import it.jalvatia.android.JalvatiaTest
import it.jalvatia.android.ui.drawer.map.filter.MapFilter
import it.jalvatia.android.ui.drawer.map.filter.MapFilterActivity
import it.jalvatia.android.ui.search.retailerdetails.BottomSheetType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapFilterTest : JalvatiaTest() {

    @Test
    fun theCategoriesKeptGoBackToTheMap() {
        server
        val app = RuntimeEnvironment.getApplication()
        // The cast selects putExtra's Parcelable overload, which the value could otherwise leave
        // ambiguous.
        val intent = Intent(app, MapFilterActivity::class.java).putExtra(".bottomSheetType", BottomSheetType.STORES as android.os.Parcelable)
        val filter = Hosting.launch(intent).get()
        waitFor { filter.texts().contains("Electrónica") }
        assertEquals(listOf(app.getString(R.string.map_filter_all), "Supermercados", "Electrónica", "Hogar y moda", "Juguetes"), boxes(filter).map { it.text.toString() })

        boxes(filter).first { it.text == "Electrónica" }.performClick()
        Hosting.settle()
        // Unticking one category also unticks the all box; the other three stay checked.
        assertEquals(listOf(false, true, false, true, true), boxes(filter).map { it.isChecked })
        filter.onBackPressed()

        assertTrue(filter.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)
        val chosen = shadowOf(filter).resultIntent.getParcelableExtra<MapFilter>(".bottomSheetType")!!
        // The result lists the ids of the three categories still ticked; the all box adds none.
        assertEquals(MapFilter(BottomSheetType.STORES, listOf(1, 3, 4)), chosen)
        assertTrue(server.hits().any { it.startsWith("GET /es/jv/v1/categories") })
    }

    private fun boxes(activity: Activity): List<CheckBox> {
        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
        // Only children the RecyclerView has laid out are read, so every box must fit on screen
        // for the lists to match.
        return (0 until list.childCount).map { list.getChildAt(it) as CheckBox }
    }
}
