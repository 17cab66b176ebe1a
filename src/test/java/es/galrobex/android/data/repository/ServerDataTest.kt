/*
 * Robolectric tests of BrochuresRepositoryImpl against the StubServer. Each test sets a country
 * and resets BasicConfig, which fetches the country's basic configuration, then calls the suspend
 * getBrochures through runBlocking. The first test checks, with a user in Mexico, that option 1
 * asks /brochures/near at the user's latitude and that the brochures come back sorted by distance;
 * the second checks that options 0 and 2 return brochures in Madrid and none at a point far from
 * any store.
 */
package es.galrobex.android.data.repository

import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil
import es.galrobex.android.domain.entities.UserLocation
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.presentation.utils.BasicConfig
import es.galrobex.android.presentation.utils.UserLocationUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ServerDataTest : AppTest() {

    @Test
    fun configurationThenBrochuresNearestFirst() {
        val server = Hosting.startServer()
        val app = RuntimeEnvironment.getApplication()
        CountryUtil.setCountry(app, "mx", false)
        UserLocationUtil.setUserLocation(app, UserLocation("Coyoacán", 19.35, -99.16))

        // Resetting makes the configuration load again for "mx"; the first assertion below checks
        // that request.
        BasicConfig.resetBasicConfiguration(app)
        val brochures = runBlocking { BrochuresRepositoryImpl(app).getBrochures(0, 10, "", 1, "brochures") }

        assertTrue(server.hits().any { it.startsWith("GET /mx/api/v1/basicConfiguration") })
        assertTrue(server.hits().any { it.contains("/mx/api/v2/brochures/near") && it.contains("lat=19.35") })
        val metres = brochures.map {
            val d = it.prettyDistance
            // "1,5km" gives 1.5 × 1000 = 1500 metres and "800m" gives 800, so both units compare
            // on one scale.
            if (d.endsWith("km")) d.dropLast(2).replace(',', '.').toDouble() * 1000 else d.dropLast(1).toDouble()
        }
        // At least two brochures, so the order check is not trivially true.
        assertTrue(metres.size > 1)
        assertEquals(metres.sorted(), metres)
    }

    @Test
    fun newestAndPopularKeepToTheDistanceAsked() {
        Hosting.startServer()
        val app = RuntimeEnvironment.getApplication()
        CountryUtil.setCountry(app, "es", false)
        BasicConfig.resetBasicConfiguration(app)
        fun brochuresAt(lat: Double, lng: Double, option: Int): List<*> {
            // The city name is left empty; only the coordinates vary.
            UserLocationUtil.setUserLocation(app, UserLocation("", lat, lng))
            return runBlocking { BrochuresRepositoryImpl(app).getBrochures(0, 20, "", option, "brochures") }
        }
        // 0 newest, 2 popular: brochures in Madrid, none for a user far from every store
        for (option in listOf(0, 2)) {
            assertTrue(brochuresAt(40.41685, -3.7032, option).isNotEmpty())
            assertTrue(brochuresAt(0.5, 0.5, option).isEmpty())
        }
    }
}
