/*
 * Exercises LoyaltyCardEditActivity in both directions. The first test types a code and a name and
 * saves through the options menu. It then follows the data from the edit screen into
 * LoyaltyCardProvider and, through the intent the save started, on to LoyaltyCardActivity, whose
 * fields must show the same values. The second test gives the form an existing card with an id and
 * expects the fields to be filled from that card.
 */
package es.galrobex.android.ui.activities

import android.widget.TextView
import es.galrobex.android.R
import es.galrobex.android.data.jsonmodel.LoyaltyCard
import es.galrobex.android.data.persistence.db.provider.LoyaltyCardProvider
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

/** The older layer's loyalty cards: the form stores a new card and opens it on the card screen. */
@RunWith(RobolectricTestRunner::class)
class OldCardsTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun newCardIsStoredAndShown() {
        Hosting.startServer()
        val edit = Hosting.launch(LoyaltyCardEditActivity.createIntent(app)).get() as LoyaltyCardEditActivity
        edit.mCodeId.setText("4006381333931")
        edit.mName.setText("Super Club")
        // A RoboMenuItem with R.id.save goes through the same handler as the toolbar's save item,
        // after which the edit screen must be finishing.
        edit.onOptionsItemSelected(RoboMenuItem(R.id.save))
        Hosting.settle()
        assertTrue(edit.isFinishing)

        // single() requires exactly one stored card after the one save.
        val stored = LoyaltyCardProvider(app).loyaltyCards.single()
        assertEquals("Super Club", stored.name)
        assertEquals("4006381333931", stored.code)

        // The card screen is started from the application context, so it is read from the
        // application's shadow, not the edit activity's.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(LoyaltyCardActivity::class.java.name, next.component!!.className)
        // The card passed under "card" must carry the id the provider assigned.
        assertEquals(stored.id, (next.getSerializableExtra("card") as LoyaltyCard).id)
        val card = Hosting.launch(next).get()
        assertEquals("Super Club", card.findViewById<TextView>(R.id.card_name).text.toString())
        assertEquals("4006381333931", card.findViewById<TextView>(R.id.card_number).text.toString())
    }

    @Test
    fun editFormShowsTheStoredCardsCodeAndName() {
        Hosting.startServer()
        val card = LoyaltyCard().apply { code = "4006381333931"; name = "Super Club" }
        card.setId(7) // a stored card
        val edit = Hosting.launch(LoyaltyCardEditActivity.createIntentWithCard(app, card)).get() as LoyaltyCardEditActivity
        assertEquals("4006381333931", edit.mCodeId.text.toString())
        assertEquals("Super Club", edit.mName.text.toString())
    }
}
