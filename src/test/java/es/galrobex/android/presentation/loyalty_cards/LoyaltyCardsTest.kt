/*
 * Drives loyalty cards through the screens a user passes: the card list, the retailer search, the
 * reader and the edit form. Each screen is reached by launching the Intent the previous one
 * started. The stored card is checked through new LoyaltyCardProvider instances. The tests cover
 * adding, editing by typing, editing by a scan result, deleting, refusing an empty number, and the
 * tracking sent for searches that find no retailer.
 */
package es.galrobex.android.presentation.loyalty_cards

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.zxing.BarcodeFormat
import es.galrobex.android.R
import es.galrobex.android.data.persistence.db.provider.LoyaltyCardProvider
import es.galrobex.android.data.persistence.sharedPreferences.UserUtil
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.presentation.ui.activities.LoyaltyCardDetailActivity
import es.galrobex.android.presentation.ui.activities.LoyaltyCardEditActivity
import es.galrobex.android.presentation.ui.loyalty_cards.LoyaltyCardActivity
import es.galrobex.android.presentation.ui.loyalty_cards.SearchCardRetailerActivity
import es.galrobex.android.presentation.utils.BarcodeUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LoyaltyCardsTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer

    @Before
    fun privacyAccepted() {
        server = Hosting.startServer()
        UserUtil(app).setAcceptedPrivacyPolicy()
    }

    /**
     * !! fails at once if the previous step started no activity.
     */
    private fun next(): Activity = Hosting.launch(shadowOf(app).nextStartedActivity!!).get()

    private fun barcode(detail: Activity) =
        (detail.findViewById<ImageView>(R.id.code).drawable as BitmapDrawable).bitmap

    /** Opens the search (which lists the top retailers again) and types each term once the top list is in. */
    private fun searchFor(search: Activity, vararg terms: String) {
        val item = search.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_search)
        item.expandActionView()
        // Polls the server's hit log up to 40 times, 50 ms apart (about 2 s), for a second
        // top-retailers query: one from opening the screen and one from expanding the search. If
        // that query never comes, the loop just ends and the terms are typed anyway.
        for (i in 0 until 40) {
            if (server.hits().count { it.contains("GetTopRetailersQuery") } >= 2) break
            Thread.sleep(50)
        }
        Hosting.settle()
        // Each term is set without submitting and is settled before the next term, so each term
        // gets its own search.
        for (term in terms) {
            (item.actionView as SearchView).setQuery(term, false)
            Hosting.settle()
        }
    }

    /** Home of the cards → add → retailer found by name → enter the number by hand → save. */
    private fun addCard(number: String): Activity {
        val list = Hosting.launch(Intent(app, LoyaltyCardActivity::class.java)).get() as LoyaltyCardActivity
        list.onAddCardClick(list.findViewById(R.id.content_frame))
        val search = next()
        searchFor(search, "super")

        val rows = search.findViewById<RecyclerView>(R.id.list)
        // measure(0, 0) passes UNSPECIFIED in both directions, and layout then gives the list a
        // box, so its rows become children that can be clicked.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        // The term super is expected to put this retailer in the first row.
        assertEquals("SuperAhorro", rows.getChildAt(0).findViewById<TextView>(R.id.name).text.toString())
        rows.getChildAt(0).performClick()
        val reader = next()
        reader.findViewById<android.view.View>(R.id.button_manual).performClick()
        val edit = next()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the form fills itself in after 400 ms
        edit.findViewById<TextInputEditText>(R.id.code_id).setText(number)
        // Save is sent through onOptionsItemSelected with a RoboMenuItem, so no inflated menu is
        // needed. The edit screen is returned so a test can check that it stayed open.
        edit.onOptionsItemSelected(RoboMenuItem(R.id.save))
        return edit
    }

    @Test
    fun addEditDeleteCard() {
        addCard("12345678")
        val detail = next()
        assertEquals("SuperAhorro", detail.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("12345678", detail.findViewById<TextView>(R.id.code_id).text.toString())
        val first = barcode(detail)

        // the list shows the card, also after a restart (a new provider over the same database)
        val list = Hosting.launch(Intent(app, LoyaltyCardActivity::class.java)).get()
        val cards = list.findViewById<RecyclerView>(R.id.card_list)
        assertEquals(1, cards.adapter!!.itemCount)
        assertEquals("12345678", LoyaltyCardProvider(app).loyaltyCards.single().code)

        detail.onOptionsItemSelected(RoboMenuItem(R.id.edit))
        val edit = next()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the form fills itself in after 400 ms
        edit.findViewById<TextInputEditText>(R.id.code_id).setText("87654321")
        edit.onOptionsItemSelected(RoboMenuItem(R.id.save))
        val edited = next()
        assertEquals("87654321", LoyaltyCardProvider(app).loyaltyCards.single().code)
        // assertNotEquals(true, …) passes unless the two bitmaps are pixel-identical, which shows
        // the barcode was redrawn for the new number.
        assertNotEquals(true, first.sameAs(barcode(edited)))

        edited.onOptionsItemSelected(RoboMenuItem(R.id.delete))
        // Clicking this dialog button lets the delete go through, as the empty provider after
        // settling shows.
        ShadowDialog.getLatestDialog().let { (it as androidx.appcompat.app.AlertDialog).getButton(-1).performClick() }
        Hosting.settle()
        assertEquals(0, LoyaltyCardProvider(app).loyaltyCards.size)
    }

    @Test
    fun aScanWhileEditingUpdatesTheSameCard() {
        addCard("12345678")
        val stored = LoyaltyCardProvider(app).loyaltyCards.single()
        // The camera permission is granted before the edit screen opens, which the visible scan
        // icon then depends on.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        next().onOptionsItemSelected(RoboMenuItem(R.id.edit))
        val edit = next() as LoyaltyCardEditActivity
        assertEquals(View.VISIBLE, edit.mScanIcon.visibility) // the camera can scan
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the form fills itself in after 400 ms
        // A scan result goes straight into onActivityResult with the edit screen's request code,
        // carrying the number and the EAN-13 format as extras.
        edit.onActivityResult(LoyaltyCardEditActivity.REQUEST_CODE, Activity.RESULT_OK, Intent()
            .putExtra(LoyaltyCardEditActivity.EXTRA_CODE, "4006381333931")
            .putExtra(LoyaltyCardEditActivity.EXTRA_CODE_FORMAT, BarcodeUtil.FORMAT_EAN_13))
        edit.onOptionsItemSelected(RoboMenuItem(R.id.save))
        val card = LoyaltyCardProvider(app).loyaltyCards.single()
        assertEquals("4006381333931", card.code)
        assertEquals(BarcodeFormat.EAN_13, card.codeFormat)
        // Id, name and retailer id stay the same, which shows the scan updated the stored card
        // instead of adding a second one.
        assertEquals(listOf(stored.id, stored.name, stored.retailerId), listOf(card.id, card.name, card.retailerId))
        LoyaltyCardProvider(app).deleteLoyaltyCard(app, card) // the database outlives the test
    }

    @Test
    fun emptyCardNumberIsNotSaved() {
        val edit = addCard("")
        assertNotNull((edit.findViewById<TextInputLayout>(R.id.code_inputlayout)).error)
        assertEquals(false, edit.isFinishing)
        assertEquals(0, LoyaltyCardProvider(app).loyaltyCards.size)
    }

    @Test
    fun retailersNotFoundAreTrackedOneTermPerEvent() {
        val controller = Hosting.launch(SearchCardRetailerActivity.buildIntent(app))
        searchFor(controller.get(), "xq", "zz")
        // The pause comes before the tracking is read; the test expects the not-found events to
        // have been sent by then.
        controller.pause()
        Hosting.settle()
        // Only retailer_not_found events are kept, and extra2 is paired with extra3. An absent
        // extra3 comes back as null, and string concatenation turns it into the text null.
        val events = server.state().getAsJsonArray("tracking").map { it.asJsonObject["data"].asJsonObject["body"].asJsonObject }
            .filter { it["action"]?.asString == "retailer_not_found" }
            .map { it["extra2"].asString + "|" + it["extra3"] }
        assertEquals(listOf("xq|null", "zz|null"), events.sorted()) // each is sent on its own, in any order
    }
}
