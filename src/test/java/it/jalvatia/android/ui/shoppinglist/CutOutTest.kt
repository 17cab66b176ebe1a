/*
 * Checks the cut-out screen for a shopping list item. Sharing writes the item's picture under the
 * app's files and offers it through a content URI. Confirming with a name and price stores them on
 * the item and opens the main screen on the shopping list tab.
 */
package it.jalvatia.android.ui.shoppinglist

import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import es.galrobex.android.R
import es.galrobex.android.host.Hosting
import it.jalvatia.android.DCApplication
import it.jalvatia.android.JalvatiaTest
import it.jalvatia.android.ui.mainscreen.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CutOutTest : JalvatiaTest() {

    @Test
    fun cutOutIsSharedAsAPictureAndSavedWithItsNameAndPrice() {
        server
        val app = DCApplication.getInstance()
        // Seeded with an empty name and price, using the same item id 7 and flyer id 1001 that the
        // intent passes.
        ShoppingListRepository.add(ShoppingListItem(7L, "", "", null, 1001))
        val intent = Intent(app, CutOutActivity::class.java)
            .putExtra(CutOutActivity.itemIdKey(), 7L)
            .putExtra(CutOutActivity.flyerIdKey(), 1001)
        val screen = Hosting.launch(intent).get()
        val confirm = screen.findViewById<Button>(R.id.confirm_button)
        // Confirm stays disabled until both the name and the price fields hold text.
        assertFalse(confirm.isEnabled)

        screen.findViewById<Button>(R.id.share_button).performClick()
        @Suppress("DEPRECATION")
        val shared = nextStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        @Suppress("DEPRECATION")
        assertEquals("content", shared.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.scheme)
        // The picture file is named after the item id, 7, under memo_images.
        assertTrue(File(app.filesDir, "memo_images/7").length() > 0)

        screen.findViewById<EditText>(R.id.custom_name_input).setText("Leche entera")
        screen.findViewById<EditText>(R.id.prefix_input).setText("1,20")
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        waitFor { screen.isFinishing }

        // Only the name and price change; the id, the null field and the flyer id are kept.
        assertEquals(ShoppingListItem(7L, "Leche entera", "1,20", null, 1001), ShoppingListRepository.item(7L))
        val next = nextStarted()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(R.id.bottom_bar_shoppinglist, next.getIntExtra(MainActivity.EXTRA_SHOW_TAB, 0))
    }
}
