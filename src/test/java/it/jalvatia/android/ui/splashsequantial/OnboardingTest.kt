/*
 * Walks the first-start splash sequence step by step, checking that the retailer picked there is
 * sent to the server and that the main screen opens. Each step is reached through splash.step().
 * Its list fills asynchronously, so the case waits for children before reading it and settles
 * after clicks that change the list. A second case calls the onboarding search view model directly
 * with an add use case that throws. It checks that no uncaught exception reaches the test thread.
 */
package it.jalvatia.android.ui.splashsequantial

import android.Manifest
import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import es.galrobex.android.R
import es.galrobex.android.host.Hosting
import it.jalvatia.android.JalvatiaTest
import it.jalvatia.android.ui.mainscreen.MainActivity
import it.jalvatia.android.ui.preferredretailers.PreferredRetailersRepository
import it.jalvatia.android.ui.preferredretailers.usecases.interfaces.AddPreferredRetailerUseCase
import it.jalvatia.android.ui.search.engine.source.RetailerSearchSource
import it.jalvatia.android.ui.splashsequantial.chooseretailers.domain.model.RetailerUiModel
import it.jalvatia.android.ui.splashsequantial.chooseretailers.domain.repository.RetailerLogoProvider
import it.jalvatia.android.ui.splashsequantial.chooseretailers.domain.usecase.GetDefaultRetailersUseCase
import it.jalvatia.android.ui.splashsequantial.chooseretailers.ui.search.OnBoardingSearchRetailersScreenViewModel
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingTest : JalvatiaTest() {

    @Test
    fun firstStartGoesThroughTheStepsToTheMainScreen() {
        server
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val splash = Hosting.launch(Intent(app, SplashSequentialActivity::class.java)).get() as SplashSequentialActivity

        // Country: the server's names; Spain.
        waitFor { splash.step().findViewById<LinearLayout>(R.id.splash_step_list).childCount > 0 }
        splash.step().findViewById<LinearLayout>(R.id.splash_step_list).let { list ->
            (0 until list.childCount).map { list.getChildAt(it) as Button }.first { it.text == "España" }.performClick()
        }
        // Lets the click's work finish before the next step is read.
        Hosting.settle()
        splash.step().click(R.id.splash_step_primary) // privacy accepted
        splash.step().click(R.id.splash_step_primary) // profilation: yes

        // Choose retailers: the server's most popular ones; the user picks ElectroMax.
        waitFor { splash.step().findViewById<LinearLayout>(R.id.splash_step_list).childCount > 0 }
        val retailers = splash.step().findViewById<LinearLayout>(R.id.splash_step_list)
        val boxes = (0 until retailers.childCount).map { retailers.getChildAt(it) as CheckBox }
        // The server's order is relied on, because index 2 below must be ElectroMax.
        assertEquals(listOf("Mercado Sol", "SuperAhorro", "ElectroMax", "TecnoPunto", "Casa Viva", "ModaNorte"), boxes.map { it.text })
        boxes[2].performClick()
        Hosting.settle()
        // Confirms the retailer selection.
        splash.step().click(R.id.splash_step_primary)
        splash.step().click(R.id.splash_step_primary) // onboarding
        splash.step().click(R.id.splash_step_primary) // discovery

        val saved = server.state().getAsJsonArray("sdkCalls").map { it.asJsonObject }.last { it["type"].asString == "jv.preferredRetailers" }
        // ElectroMax carries id 103, so the last preferred-retailers call must hold only that id.
        assertEquals("[103]", saved["data"].asJsonObject["retailerIds"].toString())
        val main = nextStarted()
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // The splash finishes itself once it has started the main screen.
        assertTrue(splash.isFinishing)

        val home = Hosting.launch(main).get() as MainActivity
        waitFor { home.texts().any { it.startsWith("Mercado Sol: Ofertas de la semana") } }
        // The toolbar subtitle shows the chosen location, Madrid.
        assertEquals("Madrid", home.findViewById<Toolbar>(R.id.toolbar).subtitle)
        assertTrue(home.texts().toString(), home.texts().any { it.startsWith("Mercado Sol: Ofertas de la semana") })
    }

    /** Saving a tapped retailer fails (storage or network): the app keeps running. */
    @Test
    fun aFailedRetailerTapInTheSearchDoesNotCrashTheApp() {
        val crashes = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        // Exceptions escaping on this thread are collected instead of ending the run; the previous
        // handler is put back in finally even if the case throws.
        thread.setUncaughtExceptionHandler { _, e -> crashes += e }
        // An add use case that always throws, as full storage would.
        val failing = object : AddPreferredRetailerUseCase {
            override fun add(retailerId: Int, logo: String?) {
                throw IllegalStateException("storage full")
            }
        }
        val logos = RetailerLogoProvider()
        try {
            // PreferredRetailersRepository fills two constructor parameters.
            // Dispatchers.Unconfined starts launched work at once on this thread, so a failure
            // would meet the handler set above.
            OnBoardingSearchRetailersScreenViewModel(
                GetDefaultRetailersUseCase(logos), failing, PreferredRetailersRepository, RetailerSearchSource(),
                PreferredRetailersRepository, logos, Dispatchers.Unconfined
            ).onRetailerTap(RetailerUiModel(103, "ElectroMax", "electromax", null, isPreferred = false))
            // Runs any work posted to the main looper before the check.
            Hosting.settle()
        } finally {
            thread.uncaughtExceptionHandler = handler
        }
        // Compared with an empty list so that a failure prints the exceptions caught.
        assertEquals(emptyList<Throwable>(), crashes)
    }
}
