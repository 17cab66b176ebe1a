/*
 * Robolectric checks of the shopping-list screens. A list is created from the grid's add button
 * and filled through the product field. Its rows are checked and removed one by one, and Back
 * closes it so it is kept. Each test drives the grid and list activities through Hosting, and
 * every RecyclerView passes through laidOut before its rows are read, because a RecyclerView
 * creates its row views only during layout. The first test also reads the saved JSON file and the
 * share text. The others reopen an emptied list or submit a blank product name.
 */
package es.galrobex.android.presentation.my_lists

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import es.galrobex.android.R
import es.galrobex.android.data.persistence.sharedPreferences.UserUtil
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.presentation.ui.my_lists.ShoppingListGridActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShoppingListsTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun privacyAccepted() {
        // Runs before each test and before any activity is launched, so every launch in the test
        // sees the acceptance already stored.
        UserUtil(app).setAcceptedPrivacyPolicy()
    }

    private fun laidOut(list: RecyclerView): RecyclerView {
        // The width is exactly 1000 px. A height spec of 0 is UNSPECIFIED mode, so the list is
        // measured at whatever height its rows need. The 1000x3000 layout then leaves room for
        // many rows to be bound as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0)
        list.layout(0, 0, 1000, 3000)
        return list
    }

    private fun grid() = Hosting.launch(Intent(app, ShoppingListGridActivity::class.java)).get() as ShoppingListGridActivity

    /** From the grid's add button: a new list with a title and the typed products. */
    private fun newList(title: String, vararg products: String): Activity {
        val grid = grid()
        // The add handler is called directly, with the grid's RecyclerView passed as the clicked
        // view. The list activity it starts is taken from the started-activity queue and launched.
        grid.onAddListClick(grid.findViewById(R.id.recycler_view))
        val list = Hosting.launch(shadowOf(app).nextStartedActivity).get()
        list.findViewById<EditText>(R.id.title).setText(title)
        val add = list.findViewById<EditText>(R.id.add_product)
        for (product in products) {
            add.setText(product)
            // Done submits the typed text as one product. Products are set and submitted in turn,
            // so "milk", "bread", "eggs" become rows in that order.
            add.onEditorAction(EditorInfo.IME_ACTION_DONE)
        }
        return list
    }

    private fun rowTexts(list: RecyclerView) =
        (0 until laidOut(list).childCount).map { list.getChildAt(it).findViewById<EditText>(R.id.product).text.toString() }

    @Test
    fun twoListsWithCheckedAndRemovedProductsAreKeptAndShared() {
        val weekend = newList("Weekend", "milk", "bread", "eggs")
        val products = laidOut(weekend.findViewById(R.id.product_list))
        // Rows are milk, bread, eggs. Checking row 1 moves bread to the checked list.
        products.getChildAt(1).findViewById<View>(R.id.checkbox).performClick() // bread
        // Laid out again because the rows changed. They are now milk and eggs, so row 1 is eggs
        // and its remove button deletes it.
        laidOut(products).getChildAt(1).findViewById<View>(R.id.remove_product).performClick() // eggs
        assertEquals(listOf("milk"), rowTexts(products))
        assertEquals(listOf("bread"), rowTexts(weekend.findViewById(R.id.checked_product_list)))
        // Back closes the list. The grid and the saved file read below only hold what the list
        // kept by this point.
        weekend.onBackPressed()
        newList("Party", "chips").onBackPressed()
        // Settled before the grid is reopened, so both closed lists are expected in it.
        Hosting.settle()

        val grid = grid()
        val lists = laidOut(grid.findViewById(R.id.recycler_view))
        // The lists appear in the order they were created.
        assertEquals(listOf("Weekend", "Party"), (0 until lists.childCount).map {
            lists.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() })
        val saved = File(app.filesDir, "default.realm.json").readText()
        // The saved JSON holds the title and the checked product, while the removed product is
        // gone from it entirely.
        assertTrue(saved.contains("\"Weekend\"") && saved.contains("\"bread\"") && !saved.contains("eggs"))

        lists.getChildAt(0).findViewById<View>(R.id.share).performClick()
        // The share button starts an intent whose EXTRA_TEXT is the list as text.
        val text = shadowOf(app).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT)!!
        // Unchecked products are marked ☐ and checked ones ☑, each ending its own line. Removed
        // products are absent.
        assertTrue(text, text.contains("☐ milk\n") && text.contains("☑ bread\n") && !text.contains("eggs"))
    }

    @Test
    fun anEmptiedUntitledListIsSavedSo() {
        newList("Picnic", "milk").onBackPressed()
        Hosting.settle()
        val lists = laidOut(grid().findViewById(R.id.recycler_view))
        (0 until lists.childCount).map { lists.getChildAt(it) }.first { it.findViewById<TextView>(R.id.title).text.toString() == "Picnic" }.performClick()
        // Kept so the same list can be launched again after it has been closed.
        val open = shadowOf(app).nextStartedActivity
        val list = Hosting.launch(open).get()
        // The only row is milk, so removing it leaves the list with no products.
        laidOut(list.findViewById(R.id.product_list)).getChildAt(0).findViewById<View>(R.id.remove_product).performClick() // milk
        list.findViewById<EditText>(R.id.title).setText("")
        list.onBackPressed()
        Hosting.settle()

        val again = Hosting.launch(open).get()
        // A title cleared before closing comes back as the hint string's own text, and the product
        // list comes back with no rows.
        assertEquals(app.getString(R.string.shopping_list_title_hint), again.findViewById<EditText>(R.id.title).text.toString())
        assertEquals(emptyList<String>(), rowTexts(again.findViewById(R.id.product_list)))
    }

    @Test
    fun emptyProductNameAddsNothing() {
        // A name made only of spaces is submitted through the same Done action as a real product.
        val list = newList("Empty", "   ")
        assertEquals(emptyList<String>(), rowTexts(list.findViewById(R.id.product_list)))
        // With nothing added, the checked section stays hidden and the add field is cleared.
        assertEquals(View.GONE, list.findViewById<View>(R.id.checked_list_layout).visibility)
        assertEquals("", list.findViewById<EditText>(R.id.add_product).text.toString())
    }
}
