/*
 * Drives the profile tab of Home under Robolectric against a stub server and checks sign-in,
 * editing and logout. Each test signs up a user, launches Home on the profile tab and taps the
 * user layout. With nobody logged in, that tap starts the login screen; with a stored name, it
 * opens the profile dialog. A login is checked three ways: the server's recorded logins, the login
 * activity finishing, and the name shown on Home. Logout is checked by the preference keys being
 * gone and the login prompt string coming back. The helpers depend on order: user() must run
 * before profile(), and openLogin reads the activity that its own click started.
 */
package es.galrobex.android.presentation.user_profile

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import es.galrobex.android.R
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.host.Screens
import es.galrobex.android.host.SignedUp
import es.galrobex.android.presentation.ui.activities.LoginActivity
import es.galrobex.android.presentation.ui.home_screen.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class ProfileTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads the "user_login_pref" file again and sees what the app wrote
     * since the last check; mode 0 is Context.MODE_PRIVATE.
     */
    private val prefs get() = app.getSharedPreferences("user_login_pref", 0)

    /**
     * Starts the stub server before signing up a user for the given country with a fixed city and
     * coordinates, and returns it so the test can read the server's recorded state.
     */
    private fun user(country: String): StubServer {
        val server = Hosting.startServer()
        SignedUp.user(country, "Santiago", -33.45, -70.66)
        return server
    }

    /** Home's profile tab. */
    private fun profile() = Hosting.launch(HomeActivity.buildIntent(app).putExtra("selected_tab", 6)).get()

    /**
     * Before login this text equals R.string.user_login; after a login it is the account's e-mail,
     * and after an edit it is the saved name.
     */
    private fun shownName(home: Activity) = home.findViewById<TextView>(R.id.user_name).text.toString()

    /**
     * The click is expected to start LoginActivity; if another activity starts, the cast throws
     * ClassCastException.
     */
    private fun openLogin(home: Activity): LoginActivity {
        home.findViewById<View>(R.id.user_layout).performClick()
        return Hosting.launch(shadowOf(app).nextStartedActivity).get() as LoginActivity
    }

    /** Signs in with Google from the login screen: its sign-in screen answers, and its result comes back. */
    private fun googleSignIn(login: LoginActivity) {
        login.findViewById<View>(R.id.google_button).performClick()
        // The button starts the sign-in screen for a result; the pending request is taken from the
        // login activity's shadow so its intent can be launched and answered.
        val signIn = shadowOf(login).nextStartedActivityForResult
        val google = Hosting.launch(signIn.intent).get()
        // Robolectric does not pass results between activities by itself, so the sign-in screen's
        // result code and intent are handed back to the login screen here.
        shadowOf(login).receiveResult(signIn.intent, shadowOf(google).resultCode, shadowOf(google).resultIntent)
        Hosting.settle()
    }

    /**
     * Adds an account of the given type to the shadow AccountManager; the type decides which
     * sign-in finds it, "com.google" for the first login and "com.facebook.auth.login" for the
     * second.
     */
    private fun deviceAccount(type: String) = shadowOf(AccountManager.get(app)).addAccount(Account("ana@example.com", type))

    /**
     * Reads the server state as JSON: logins is keyed by e-mail, each entry holding fullName; it
     * throws if no login was recorded for that address.
     */
    private fun loggedInAs(server: StubServer) = server.state().getAsJsonObject("logins")["ana@example.com"].asJsonObject["fullName"].asString

    @Test
    fun signInWithTheDeviceAccountShowsItInTheProfileUntilLogout() {
        val server = user("es")
        // Without this account the sign-in fails, as the next test shows.
        deviceAccount("com.google")
        val home = profile()
        assertEquals(app.getString(R.string.user_login), shownName(home))
        var login = openLogin(home)
        googleSignIn(login)
        assertEquals("ana@example.com", loggedInAs(server))
        assertEquals(true, login.isFinishing)
        assertEquals("ana@example.com", shownName(home))

        // Now that someone is logged in, the same tap opens the profile dialog instead of the
        // login screen.
        home.findViewById<View>(R.id.user_layout).performClick()
        Hosting.settle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.logout_button).performClick()
        Hosting.settle()
        // Logout must remove all three keys; if any one is left, the assertion fails.
        assertFalse(prefs.contains("user_name") || prefs.contains("id") || prefs.contains("user_photo"))
        assertEquals(app.getString(R.string.user_login), shownName(home))

        // Facebook's sign-in answers with the device's Facebook account; its Graph request gives the name and e-mail
        server.reset()
        deviceAccount("com.facebook.auth.login")
        login = openLogin(home)
        // Unlike the first sign-in, no result round trip is driven by hand; settling is enough for
        // this login to finish.
        login.findViewById<View>(R.id.facebook_button).performClick()
        Hosting.settle()
        assertEquals("ana@example.com", loggedInAs(server))
        assertEquals(true, login.isFinishing)
        assertEquals("ana@example.com", shownName(home))
    }

    @Test
    fun withNoAccountOnTheDeviceSignInFailsAndStoresNothing() {
        // No device account is added, so both sign-ins have nothing to answer with.
        val server = user("es")
        val login = openLogin(profile())
        assertEquals(View.GONE, login.findViewById<View>(R.id.skip_button).visibility) // skip is for the onboarding only
        // The result returned from the sign-in screen is a failure, so the login screen shows
        // login_error.
        googleSignIn(login)
        assertTrue(Screens.texts(login).contains(app.getString(R.string.login_error)))
        login.findViewById<View>(R.id.facebook_button).performClick()
        Hosting.settle()
        assertFalse(prefs.contains("user_name"))
        // Zero entries in the server's logins: neither attempt reached it.
        assertEquals(0, server.state().getAsJsonObject("logins").size())
        // After failed attempts the login screen stays open.
        assertFalse(login.isFinishing)
    }

    @Test
    fun editNameAndRutThenLogout() {
        // With country "cl" the dialog shows the rut field, which is asserted below.
        user("cl")
        // A stored name makes the user count as logged in, so the tap below opens the dialog
        // rather than the login screen.
        prefs.edit().putString("user_name", "Ana").commit()
        val home = profile()
        home.findViewById<View>(R.id.user_layout).performClick()
        Hosting.settle()
        var dialog = ShadowDialog.getLatestDialog()
        val rut = dialog.findViewById<EditText>(R.id.profile_dialog_rut)
        assertEquals(View.VISIBLE, rut.visibility)
        dialog.findViewById<EditText>(R.id.profile_dialog_name).setText("Ana María")
        rut.setText("12.345.678-5")
        // Closing the dialog saves both fields to the preferences and updates the name on Home.
        dialog.findViewById<View>(R.id.profile_dialog_close_button).performClick()
        Hosting.settle()
        assertEquals("Ana María", prefs.getString("user_name", null))
        assertEquals("12.345.678-5", prefs.getString("rut", null))
        assertEquals("Ana María", shownName(home))

        home.findViewById<View>(R.id.user_layout).performClick()
        Hosting.settle()
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.logout_button).performClick()
        Hosting.settle()
        // Logout removes the rut key as well as the name.
        assertFalse(prefs.contains("user_name") || prefs.contains("rut"))
        assertEquals(app.getString(R.string.user_login), shownName(home))
    }
}
