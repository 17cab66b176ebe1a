package es.galrobex.android.host

import org.junit.After
import org.koin.core.context.stopKoin

/** Robolectric makes a new Application for every test, and its onCreate starts Koin again. */
abstract class AppTest {
    @After
    fun stopApp() {
        stopKoin()
    }
}
