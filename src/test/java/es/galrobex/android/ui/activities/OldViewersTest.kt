/*
 * Covers the viewer screens of the older layer. page builds the ContentValues a viewer hands to
 * MyListEditorActivity for page 2 of brochure 1001, valid from now for ten days; the editor tests
 * either save it with a note and a reminder or open the editor bare. The product search viewer
 * test waits for the server's result and checks the pages, title and floating tag, then taps the
 * memo action on the hit's page and reads the memo handed on. The retailer test opens a deep link,
 * waits for the first brochure's details, turns a page, and switches to the second brochure.
 */
package es.galrobex.android.ui.activities

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import es.galrobex.android.R
import es.galrobex.android.data.helper.Helper
import es.galrobex.android.fragment.MyListEditorActivity
import es.galrobex.android.host.AppTest
import es.galrobex.android.host.Hosting
import es.galrobex.android.presentation.utils.ImageCacheManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** The older layer's viewer screens: the product- and retailer-search viewers and the memo editor the viewers open on a page. */
@RunWith(RobolectricTestRunner::class)
class OldViewersTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the same memo URI that OldMemoReminderTest clears; rows are read and deleted through
     * the content resolver.
     */
    private val memos = Uri.parse("content://es.galrobex.android.provider.MemoProvider/memos")

    /** A page of the server's brochure 1001 as the viewer hands it to the editor ("Save to my list"). */
    private fun page(server: String) = ContentValues().apply {
        // One formatter writes validFrom and validUntil, and the same call later formats the
        // expected fire date.
        val format = Helper.getNewDateFormat(3)
        put("image", byteArrayOf(1, 2, 3))
        put("brochureID", "1001")
        put("pageNr", 2)
        put("retailerID", "101")
        put("retailerName", "Mercado Sol")
        put("note", "")
        // This URL on the test server, followed by "?id=" and the row id, is also the key of the
        // cached image checked below.
        put("previewImageUrl", "$server/img/brochure/1001/2.jpg")
        put("country", "es")
        put("validFrom", format.format(Calendar.getInstance().time))
        // Ten days of validity leave room for any reminder up to 7 days before.
        put("validUntil", format.format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 10) }.time))
    }

    @Test
    fun memoEditorStoresThePageWithItsNoteAndReminder() {
        val server = Hosting.startServer()
        // Starting without memos makes the count of 1 below belong to this save.
        app.contentResolver.delete(memos, null, null)
        val values = page(server.url())
        val editor = Hosting.launch(MyListEditorActivity.createIntent(app, values, false)).get()

        val spinner = editor.findViewById<Spinner>(R.id.remindme_spinner)
        assertEquals(9, spinner.count) // off, same day, 1..7 days before
        spinner.setSelection(3) // "2 days before"
        editor.findViewById<EditText>(R.id.note_input).setText("Pan integral")
        editor.findViewById<View>(R.id.note_image).performClick()
        // Saving through note_image must leave the editor finishing.
        assertTrue(editor.isFinishing)

        // use closes the cursor even when an assertion inside it fails.
        app.contentResolver.query(memos, null, null, null, null)!!.use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("Pan integral", it.getString(it.getColumnIndex("note")))
            assertEquals("1001", it.getString(it.getColumnIndex("brochureID")))
            // Worked number: the page is valid until now plus 10 days and reminded 2 days before,
            // so the fire date is now plus 8 days at 08:00.
            val fire = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 8) }
            // Only the first ten characters of the formatted date are compared, followed by "
            // 08:00"; any later characters of fireDate are ignored.
            assertTrue(it.getString(it.getColumnIndex("fireDate")).startsWith(
                Helper.getNewDateFormat(3).format(fire.time).substring(0, 10) + " 08:00"))
            val id = it.getString(it.getColumnIndex("_id"))
            // The cache file name is built from the preview URL, "?id=" and the new row's _id,
            // which ties the image to this memo.
            val cached = ImageCacheManager.getCacheFile(ImageCacheManager.getCacheDir(app, "memo"),
                values.getAsString("previewImageUrl") + "?id=" + id)
            assertTrue(cached.exists())
        }
    }

    @Test
    fun memoEditorOpensEmptyOnAnIntentWithoutExtras() {
        Hosting.startServer()
        // With no extras at all, the editor must open with an empty note and stay open.
        val editor = Hosting.launch(Intent(app, MyListEditorActivity::class.java)).get()
        assertEquals("", editor.findViewById<EditText>(R.id.note_input).text.toString())
        assertTrue(!editor.isFinishing)
    }

    @Test
    fun productSearchViewerShowsTheServersHitsAndKeepsAPage() {
        val server = Hosting.startServer()
        val viewer = Hosting.launch(ViewerSearchProductActivity.createIntent(app, "chocolate", "PRODUCT", null, false)).get()
            as ViewerSearchProductActivity
        // Settles up to 30 times, with no sleep, until the viewer holds a result.
        for (i in 0 until 30) if (viewer.result == null) Hosting.settle() // the server's answer

        assertTrue(server.hits().toString(), server.hits().any { it.contains("/product/search") && it.contains("chocolate") })
        val result = viewer.result!!
        // The result must have more than one page, and the pager must have one page per result
        // page.
        assertTrue(result.pageCount > 1)
        assertEquals(result.pageCount, viewer.viewPager.adapter!!.count)
        assertEquals("chocolate", viewer.findViewById<Toolbar>(R.id.toolbar).title.toString())
        // The floating tag joins the query and the first hit's retailer with " - ".
        assertEquals("chocolate - ${result.getRetailerName(0)}", viewer.mFloatingTag.text.toString())
        val hitPage = result.getPageNumber(0)
        // The image path is built from country es and the first hit's brochure id and page, and it
        // is polled for up to 30 settles.
        val image = "/img/page/es-${result.getBrochureId(0)}-$hitPage/"
        for (i in 0 until 30) if (server.hits().none { it.contains(image) }) Hosting.settle()
        assertTrue(server.hits().toString(), server.hits().any { it.contains(image) })

        val page = viewer.currentPageView!!
        // The page is drawn into an offscreen bitmap, as in OldMemoReminderTest's
        // editorFromViewer, before the memo action is tapped.
        page.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(page.width, page.height, android.graphics.Bitmap.Config.ARGB_8888))) // as the screen draws it
        viewer.findViewById<View>(R.id.viewer_action_bar_memo).performClick()
        val editor = shadowOf(viewer).nextStartedActivity
        assertEquals(MyListEditorActivity::class.java.name, editor.component!!.className)
        val memo = editor.getParcelableExtra<ContentValues>("memo")!!
        assertEquals(result.getBrochureId(0), memo.getAsString("brochureID"))
        // The memo carries the hit's page number, not the pager position.
        assertEquals(hitPage, memo.getAsInteger("pageNr"))
        assertEquals(result.getRetailerName(0), memo.getAsString("retailerName"))
    }

    @Test
    fun retailerSearchLinkShowsTheRetailersBrochuresAndPagesThroughThem() {
        val server = Hosting.startServer()
        es.galrobex.android.host.SignedUp.user("es", "Madrid", 40.4306, -3.6845)
        Hosting.launch(android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://deals.example/tiendas/electromax"))
            .setClass(app, DeepLinkActivity::class.java))
        var opened: android.content.Intent? = null
        // This is the same polling as OldDeepLinkTest's open, written inline: up to 50 rounds of
        // 50 ms.
        for (i in 0 until 50) { opened = shadowOf(app).nextStartedActivity; if (opened != null) break; Hosting.settle(); Thread.sleep(50) }
        assertEquals(ViewerSearchRetailerActivity::class.java.name, opened!!.component!!.className)
        // The retailer name from the link is sent as the search query.
        assertTrue(server.hits().toString(), server.hits().any { it.contains("/product/search") && it.contains("query=electromax") })

        val viewer = Hosting.launch(opened).get() as ViewerSearchRetailerActivity
        val brochures = viewer.searchResult!!.previewImageUrls.size
        assertTrue(brochures > 1) // the retailer's brochures, listed for the brochure list
        val first = viewer.searchResult!!.getBrochureId(0)
        // Waits for up to 30 settles until currentBrochure is set and is no longer of the
        // SearchResult type.
        for (i in 0 until 30) if (viewer.currentBrochure == null || viewer.currentBrochure is unnamed.SearchResult) Hosting.settle() // the brochure's details
        assertEquals(first, viewer.currentBrochure!!.id)
        assertEquals(viewer.currentBrochure!!.pageCount, viewer.viewPager.adapter!!.count)
        // Pager index 1 is page 2 of the brochure.
        viewer.viewPager.currentItem = 1 // the next page
        assertEquals(2, viewer.currentBrochure!!.page)

        viewer.setPage(1) // the second brochure picked in the brochure list
        val second = viewer.searchResult!!.getBrochureId(1)
        // Settles up to 30 times until the shown brochure has the second id.
        for (i in 0 until 30) if (viewer.currentBrochure!!.id != second) Hosting.settle()
        assertEquals(second, viewer.currentBrochure!!.id)
        assertEquals(viewer.currentBrochure!!.pageCount, viewer.viewPager.adapter!!.count)
        // A request carrying the second brochure's id must have been made.
        assertTrue(server.hits().toString(), server.hits().any { it.contains(second) })
    }
}
