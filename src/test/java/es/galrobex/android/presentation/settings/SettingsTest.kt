/*
 * Robolectric checks of the settings screen. Each entry must start what it names, the two switches
 * must be stored where the app reads them, and the about, privacy and terms entries must load
 * their pages from the stub server. settings() launches the settings activity and returns the
 * preference fragment in its content container. tap() clicks an entry and returns the next started
 * intent, and chosen() unwraps the intent a chooser carries.
 */
package es.galrobex.android.presentation.settings

import android.content.Intent
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import es.galrobex.android.R
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.host.SignedUp
import es.galrobex.android.presentation.ui.activities.ReportNewStoreActivity
import es.galrobex.android.presentation.ui.activities.SettingsActivity
import es.galrobex.android.presentation.ui.activities.WebActivity
import es.galrobex.android.presentation.ui.user_location.UserLocationActivity
import es.galrobex.android.presentation.utils.ConfigurationUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer

    @Before
    fun signedUp() {
        server = Hosting.startServer()
        SignedUp.user("es", "Madrid", 40.4168, -3.7038)
    }

    /**
     * Each call launches a new settings activity, so preference values are read again from
     * storage.
     */
    private fun settings() = (Hosting.launch(SettingsActivity.buildIntent(app)).get() as SettingsActivity)
        .supportFragmentManager.findFragmentById(R.id.content) as PreferenceFragmentCompat

    /** Taps the entry titled [title] and returns what it started. */
    private fun tap(fragment: PreferenceFragmentCompat, title: Int): Intent? {
        // findPreference looks up by key, so this relies on each entry's key being the same string
        // as its title resource.
        fragment.findPreference<androidx.preference.Preference>(app.getString(title))!!.performClick()
        Hosting.settle()
        // Null when the tap started nothing, as with a switch.
        return shadowOf(app).nextStartedActivity
    }

    private fun chosen(intent: Intent?) = intent!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!

    @Test
    fun eachEntryDoesWhatItNames() {
        val settings = settings()
        assertEquals(UserLocationActivity::class.java.name, tap(settings, R.string.settings_location)!!.component!!.className)
        val help = chosen(tap(settings, R.string.settings_help))
        assertEquals(listOf("android@deals.example"), help.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals(ReportNewStoreActivity::class.java.name, tap(settings, R.string.settings_add_store)!!.component!!.className)
        assertEquals(Intent.ACTION_SEND, chosen(tap(settings, R.string.settings_recommend)).action)
        // Rating opens a market: URI with the app's own package id.
        assertEquals("market://details?id=es.galrobex.android", tap(settings, R.string.settings_rate_app)!!.data.toString())

        // the switches are remembered, in the screen and where the app reads them
        tap(settings, R.string.settings_ads)
        tap(settings, R.string.settings_custom_content)
        assertEquals(false, ConfigurationUtil.isAdvertisingActivated(app))
        assertEquals(false, ConfigurationUtil.isCustomContentActivated(app))
        // A new screen, so the unchecked states below come from what was stored rather than from
        // the old views.
        val again = settings()
        assertEquals(false, again.findPreference<SwitchPreference>(app.getString(R.string.settings_ads))!!.isChecked)
        assertEquals(false, again.findPreference<SwitchPreference>(app.getString(R.string.settings_custom_content))!!.isChecked)
    }

    @Test
    fun aboutPrivacyAndTermsOpenTheirPagesFromTheServer() {
        val settings = settings()
        for ((title, page) in listOf(R.string.settings_about_us to "About", R.string.settings_privacy to "Privacy",
                R.string.settings_use_conditions to "Terms of use")) {
            // Each tap starts a WebActivity intent, which is launched here to see what it loads.
            val web = Hosting.launch(tap(settings, title)!!).get() as WebActivity
            val url = shadowOf(web.mWebView).lastLoadedUrl
            // The page must be loaded from the stub server.
            assertTrue(url, url.startsWith(server.url()))
            // readText fetches the page over HTTP from the stub server. Its HTML title must begin
            // with the expected page name.
            assertTrue(URL(url).readText().contains("<title>$page"))
            // The action bar shows the same title as the entry that was tapped.
            assertEquals(app.getString(title), web.supportActionBar!!.title)
        }
        // the alerts info page (extraType 3) and a page the app names (5, custom url)
        val alerts = Hosting.launch(Intent(app, WebActivity::class.java).putExtra("extraType", 3)).get() as WebActivity
        assertTrue(URL(shadowOf(alerts.mWebView).lastLoadedUrl).readText().contains("<title>Alerts"))
        val custom = server.url() + "/es/page/app"
        val page = Hosting.launch(Intent(app, WebActivity::class.java).putExtra("extraType", 5).putExtra("url", custom)).get() as WebActivity
        // A given url is loaded exactly as passed, with nothing added.
        assertEquals(custom, shadowOf(page.mWebView).lastLoadedUrl)
    }
}
