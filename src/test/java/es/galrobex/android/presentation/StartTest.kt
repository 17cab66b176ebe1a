/*
 * Checks where the launcher entry leads. The splash screen finishes and starts onboarding on a
 * first run, or starts home once the onboarding flag is in the app's preferences.
 */
package es.galrobex.android.presentation

import android.content.Context
import android.content.Intent
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.presentation.ui.activities.SplashScreenActivity
import es.galrobex.android.presentation.ui.home_screen.HomeActivity
import es.galrobex.android.presentation.ui.on_boarding.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Starts the test server and sets up the splash with the launcher Intent. It lets pending work
     * settle, requires the splash to be finishing, and returns the class name of the activity the
     * splash started, which is never launched.
     */
    private fun launcherNext(): String {
        Hosting.startServer()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, launcher).setup().get()
        Hosting.settle()
        assertEquals(true, splash.isFinishing)
        return shadowOf(app).nextStartedActivity.component!!.className
    }

    @Test
    fun firstRunOpensOnboarding() {
        assertEquals(true, app is MainApplication)
        assertEquals(WelcomeActivity::class.java.name, launcherNext())
    }

    @Test
    fun onboardingDoneOpensHome() {
        // commit() stores the flag synchronously, so it is in place before the splash reads it.
        app.getSharedPreferences("main_prefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding_shown", true).commit()
        assertEquals(HomeActivity::class.java.name, launcherNext())
    }
}
