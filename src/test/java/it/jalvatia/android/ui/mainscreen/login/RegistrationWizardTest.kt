/*
 * Walks the registration wizard. openForm moves from the login step to the form by the email
 * button, and submitForm fills in the email and name and submits. One test picks a category and
 * finishes, checking the toast and the single account the fake server recorded. The other
 * registers an email through the API client first, submits it again in upper case, and expects the
 * duplicate toast with the wizard still on its form. registrations reads the server's sdkCalls,
 * keeps the jv.registration entries and returns their data objects in recorded order.
 */
package it.jalvatia.android.ui.mainscreen.login

import android.content.Intent
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import es.galrobex.android.R
import es.galrobex.android.host.Hosting
import it.jalvatia.android.JalvatiaTest
import it.jalvatia.android.data.model.identities.DCUser
import it.jalvatia.android.data.remote.UserAgentProvider
import it.jalvatia.android.session.SessionMapper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegistrationWizardTest : JalvatiaTest() {

    private fun registrations() = server.state().getAsJsonArray("sdkCalls").map { it.asJsonObject }
        .filter { it["type"].asString == "jv.registration" }.map { it["data"].asJsonObject }

    private fun openForm(): AppCompatActivity {
        val app = RuntimeEnvironment.getApplication()
        val wizard = Hosting.launch(Intent(app, RegistrationWizardActivity::class.java)).get() as AppCompatActivity
        // Lets the wizard show its first step before any button is clicked.
        Hosting.settle()
        // With no Facebook account on the device, Facebook's sign-in reports cancelled: the wizard stays on its first step.
        wizard.window.decorView.click(R.id.registration_facebook)
        assertEquals(app.getString(R.string.wizard_step_login), wizard.supportActionBar!!.title)
        wizard.window.decorView.click(R.id.registration_email)
        // The email button moves the wizard from the login step to the form step.
        assertEquals(app.getString(R.string.wizard_step_form), wizard.supportActionBar!!.title)
        return wizard
    }

    private fun AppCompatActivity.submitForm(email: String) {
        findViewById<EditText>(R.id.registration_form_email).setText(email)
        findViewById<EditText>(R.id.registration_form_name).setText("Ana")
        window.decorView.click(R.id.registration_form_submit)
    }

    @Test
    fun theFormPathRegistersTheUserWithTheChosenCategories() {
        server
        val wizard = openForm()
        wizard.submitForm("ana@example.com")
        // The elvis keeps the wait polling while the categories layout is not in the hierarchy yet
        // or has no checkboxes.
        waitFor { wizard.findViewById<LinearLayout>(R.id.registration_categories)?.childCount ?: 0 > 0 }
        val categories = wizard.findViewById<LinearLayout>(R.id.registration_categories)
        (0 until categories.childCount).map { categories.getChildAt(it) as CheckBox }.first { it.text == "Supermercados" }.isChecked = true
        wizard.window.decorView.click(R.id.registration_preferences_submit)

        waitFor { wizard.isFinishing }
        assertTrue(wizard.isFinishing)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wizard_registration_completed), ShadowToast.getTextOfLatestToast())
        val account = registrations().last()
        assertEquals("ana@example.com", account["email"].asString)
        assertEquals("Ana", account["name"].asString)
        assertEquals(listOf(1), account["categories"].asJsonArray.map { it.asInt })
        // Every recorded registration shares one id, so the flow created a single account.
        assertEquals(1, registrations().map { it["id"].asString }.distinct().size)
    }

    @Test
    fun anEmailWithAnAccountIsSaidAndTheFormStays() {
        server
        // Registers the email directly through the API client, outside the UI; runBlocking waits
        // for the suspend call to finish.
        runBlocking { UserAgentProvider.apiOrchestrator().sendRegistration(SessionMapper.toRequest(DCUser(email = "ana@example.com", name = "Ana"))) }
        val wizard = openForm()
        // The email differs only in letter case, yet it is expected to count as already taken.
        wizard.submitForm("ANA@example.com")
        waitFor { ShadowToast.getTextOfLatestToast()?.contains("already") == true }

        val app = RuntimeEnvironment.getApplication()
        assertEquals(
            app.getString(R.string.wizard_registration_email_error_first_line) + "\n" + app.getString(R.string.wizard_registration_email_error_second_line),
            ShadowToast.getTextOfLatestToast()
        )
        assertFalse(wizard.isFinishing)
        assertEquals(app.getString(R.string.wizard_step_form), wizard.supportActionBar!!.title)
        // Only the registration made above is recorded; the duplicate submit added none.
        assertEquals(1, registrations().size)
    }
}
