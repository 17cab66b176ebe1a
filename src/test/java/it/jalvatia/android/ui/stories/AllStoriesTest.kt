/*
 * Opens one category's stories and steps through a retailer's flyer pages by tapping. It checks
 * the page counter and that the pager moves to the next retailer after the last page.
 */
package it.jalvatia.android.ui.stories

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import es.galrobex.android.R
import es.galrobex.android.host.Hosting
import it.jalvatia.android.DCApplication
import it.jalvatia.android.JalvatiaTest
import it.jalvatia.android.category.contract.model.Category
import it.jalvatia.android.ui.stories.all.AllStoriesActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AllStoriesTest : JalvatiaTest() {

    /**
     * Sends a down and an up 50 ms apart at (10, 10) so the view's own touch handling runs, unlike
     * performClick; settle then lets the page change show.
     */
    private fun View.tap() {
        val t = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        Hosting.settle()
    }

    @Test
    fun categoryStoriesShowItsRetailersFlyerPagesOneTapAtATime() {
        server
        val app = DCApplication.getInstance()
        // Location is loaded before the stories open, and getOrThrow fails the case if it cannot
        // be.
        runBlocking { app.locationHandler.load() }.getOrThrow()
        val intent = Intent(app, AllStoriesActivity::class.java).putExtra(".CategoryExtra", Category(1, "Supermercados", "supermercados"))
        val stories = Hosting.launch(intent).get()
        // Waits for a page counter, a text ending in " · 1/N".
        waitFor { stories.texts().any { "/" in it } }

        val pager = stories.findViewById<ViewPager2>(R.id.view_pager)
        assertTrue(stories.texts().toString(), stories.texts().first() in listOf("SuperAhorro", "Mercado Sol"))
        // The page count N is what follows the last slash, so "1/4" gives 4.
        val count = stories.texts().first { "/" in it }.substringAfterLast("/").toInt()
        assertTrue(stories.texts()[1].endsWith(" · 1/$count"))
        // Re-read on every tap, since child 0 of the pager's RecyclerView is the story item
        // currently shown.
        val touch = { (pager.getChildAt(0) as androidx.recyclerview.widget.RecyclerView).getChildAt(0).findViewById<View>(R.id.story_touch) }
        touch().tap()
        assertTrue(stories.texts().toString(), stories.texts().any { it.endsWith(" · 2/$count") })
        // From page 2, N−1 further taps pass the last page: with N = 4 they reach 3, then 4, then
        // the next retailer, so currentItem becomes 1.
        repeat(count - 1) { touch().tap() }
        assertEquals(1, pager.currentItem)
        assertTrue(server.hits().any { it.startsWith("GET /es/jv/v1/stories?categoryId=1") })
    }
}
