/*
 * Robolectric checks that the two store-report screens each build a mail. One screen reports a new
 * store; the other reports wrong data for an existing store. Setup starts the stub server and
 * signs up a user. It also registers a mail activity that accepts SENDTO mailto intents, so the
 * screens find an app to send with. Each test fills the form, taps send, and reads the mail intent
 * through mail(), which unwraps it from the chooser the screen starts.
 */
package es.galrobex.android.presentation.settings

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import es.galrobex.android.R
import es.galrobex.android.data.loader.StoreLoader
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.host.SignedUp
import es.galrobex.android.presentation.ui.activities.EditStoreActivity
import es.galrobex.android.presentation.ui.activities.ReportNewStoreActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReportStoreTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun signedUpWithAMailApp() {
        Hosting.startServer()
        SignedUp.user("es", "Madrid", 40.4168, -3.7038)
        val mailApp = ComponentName("com.example.mail", "com.example.mail.Compose")
        // The component and filter together let the package manager resolve mailto SENDTO intents
        // to this activity.
        shadowOf(app.packageManager).addActivityIfNotPresent(mailApp)
        shadowOf(app.packageManager).addIntentFilterForActivity(mailApp,
            IntentFilter(Intent.ACTION_SENDTO).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("mailto") })
    }

    private fun mail(): Intent {
        // The started activity is a chooser. The mail itself is its EXTRA_INTENT, and the !! fails
        // if the screen started anything else.
        val chooser = shadowOf(app).nextStartedActivity
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun newStoreReportBuildsTheEmail() {
        val report = Hosting.launch(Intent(app, ReportNewStoreActivity::class.java)).get()
        report.findViewById<EditText>(R.id.newStoreNameEditText).setText("Frutería Lola")
        report.findViewById<EditText>(R.id.newStoreStreetEditText).setText("Calle Mayor 3")
        report.findViewById<EditText>(R.id.newStoreCityEditText).setText("Toledo")
        report.findViewById<EditText>(R.id.newStoreOpeninghoursEditText).setText("9-14")
        report.findViewById<View>(R.id.sendNewStore).performClick()
        val mail = mail()
        // SENDTO with a mailto target, addressed to the app's single recipient.
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(listOf("android@deals.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // The subject carries the city, and the body carries the name, street and opening hours
        // typed in the form.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.contains("Toledo"))
        val text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
        assertTrue(text, text.contains("Frutería Lola") && text.contains("Calle Mayor 3") && text.contains("9-14"))
        // Sending also finishes the report screen.
        assertEquals(true, report.isFinishing)
    }

    @Test
    fun wrongStoreDataReportBuildsTheEmail() {
        // loadInBackground is called directly on the test thread, so store 10001 is fully loaded
        // before the edit screen opens.
        val store = StoreLoader(app, "10001", null).loadInBackground()!!
        val edit: Activity = Hosting.launch(EditStoreActivity.buildIntent(app, store)).get()
        // The screen shows the street of the store it was given.
        assertEquals("Calle Mayor 100", edit.findViewById<TextView>(R.id.street).text.toString())
        // Selects the second reason. The mail subject must end with the same entry of the reasons
        // array.
        edit.findViewById<Spinner>(R.id.wrongStoreReasonSpinner).setSelection(1)
        edit.findViewById<EditText>(R.id.wrongStoreSuggestion).setText("Cierra a las 20:00")
        edit.findViewById<View>(R.id.submit_button).performClick()
        val mail = mail()
        assertEquals(listOf("android@deals.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        val reason = app.resources.getStringArray(R.array.report_wrong_store_data_reasons)[1]
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.endsWith(reason))
        val text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
        // The body holds the typed suggestion and the store id, so the report names which store is
        // wrong.
        assertTrue(text, text.contains("Cierra a las 20:00") && text.contains("10001"))
    }
}
