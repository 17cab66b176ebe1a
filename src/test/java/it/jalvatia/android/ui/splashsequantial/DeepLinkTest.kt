package it.jalvatia.android.ui.splashsequantial

import android.content.Intent
import android.net.Uri
import es.galrobex.android.R
import es.galrobex.android.host.Hosting
import it.jalvatia.android.JalvatiaTest
import it.jalvatia.android.category.contract.model.Category
import it.jalvatia.android.ui.mainscreen.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest : JalvatiaTest() {

    @Test
    fun categoryLinkOpensTheMainScreenOnThatCategory() {
        server
        // setPackage limits resolution to this app, so only its own manifest decides the handler.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("jalvatia://categories/2"))
            .setPackage(RuntimeEnvironment.getApplication().packageName)
        val resolved = RuntimeEnvironment.getApplication().packageManager.resolveActivity(link, 0)!!
        assertEquals(UriDispatcherActivity::class.java.name, resolved.activityInfo.name)

        // The resolved class is set explicitly so Hosting launches exactly the activity resolution
        // picked.
        val dispatcher = Hosting.launch(link.setClassName(link.`package`!!, resolved.activityInfo.name)).get()
        assertTrue(dispatcher.isFinishing)
        val main = nextStarted()
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(R.id.bottom_bar_categories, main.getIntExtra(MainActivity.EXTRA_SHOW_TAB, 0))
        @Suppress("DEPRECATION")
        assertEquals("Electrónica", main.getParcelableExtra<Category>(MainActivity.EXTRA_SHOW_CATEGORY_TAB)!!.name)

        // The started intent is launched unchanged, so its tab and category extras reach
        // MainActivity.
        val home = Hosting.launch(main).get()
        waitFor { home.texts().any { it.startsWith("ElectroMax: ") } }
        assertTrue(home.texts().toString(), home.texts().any { it.startsWith("ElectroMax: ") })
        assertTrue(server.hits().any { it.startsWith("GET /es/jv/v1/categories/2") })
    }
}
