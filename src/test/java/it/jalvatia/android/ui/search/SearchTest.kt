/*
 * Covers product search. A search starts from the home search bar, a tapped suggestion lists
 * products, and a retailer filter chosen in SearchFiltersActivity narrows them; the filter result
 * is handed back with receiveResult. Product lines are recognised by the " · " separator. A second
 * test drives SearchViewModel directly: it types a query, clears it at once, and checks that the
 * suggestions end as an empty Loaded state even though the first autocomplete request reached the
 * server.
 */
package it.jalvatia.android.ui.search

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import es.galrobex.android.R
import es.galrobex.android.host.Hosting
import it.jalvatia.android.JalvatiaTest
import it.jalvatia.android.ui.mainscreen.MainScreenIntentBuilder
import it.jalvatia.android.ui.search.activity.SearchActivity
import it.jalvatia.android.ui.search.activity.filters.SearchFiltersActivity
import it.jalvatia.android.ui.search.viewmodel.SearchViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchTest : JalvatiaTest() {

    /**
     * Depth-first search for the first shown TextView with exactly this text, or null.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text && isShown -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    private fun Activity.tap(text: String) {
        // Waits for the text first, because lists and suggestions fill in asynchronously.
        waitFor { window.decorView.withText(text) != null }
        window.decorView.withText(text)!!.performClick()
        Hosting.settle()
    }

    private fun Activity.products() = texts().filter { it.contains(" · ") }

    @Test
    fun productSearchFromHomeShowsTheProductsAndTheFiltersNarrowThem() {
        server
        val app = RuntimeEnvironment.getApplication()
        val home = Hosting.launch(MainScreenIntentBuilder().context(app).defaults().flags().build()).get()
        home.findViewById<Button>(R.id.search_bar).performClick()
        Hosting.settle()
        val search = Hosting.launch(nextStarted()).get() as SearchActivity

        // Passing false only changes the text without submitting, which is enough to bring up
        // suggestions.
        search.findViewById<SearchView>(R.id.search_view).setQuery("aceite", false)
        search.tap("Aceite de oliva virgen extra 1 l")
        // The chosen suggestion is expected to list three products.
        waitFor { search.products().size == 3 }
        assertEquals(search.texts().toString(), 3, search.products().size)

        search.tap(app.getString(R.string.search_filters))
        // Robolectric records the start for a result; its intent launches the filters screen, and
        // the result goes back through receiveResult below.
        val request = shadowOf(search).nextStartedActivityForResult
        assertEquals(SearchFiltersActivity::class.java.name, request.intent.component!!.className)
        val filters = Hosting.launch(request.intent).get()
        // Picks the retailer entry shown with a count of 2, matching the two products expected
        // after filtering.
        filters.tap("SuperAhorro (2)")
        filters.findViewById<Button>(R.id.apply_button).performClick()
        Hosting.settle()
        assertTrue(filters.isFinishing)
        shadowOf(search).receiveResult(request.intent, shadowOf(filters).resultCode, shadowOf(filters).resultIntent)

        waitFor { search.products().size == 2 }
        assertTrue(search.texts().toString(), search.products().size == 2 && search.products().all { "SuperAhorro" in it })
        // The filters label is expected to show a count of 1 active filter.
        assertTrue(search.texts().contains(app.getString(R.string.search_filters_count, 1)))
        assertTrue(server.hits().any { it.startsWith("GET /es/jv/v1/search/products?") && it.contains("retailerIds=") })
    }

    @Test
    fun clearingTheFieldBeforeTheSuggestionsArriveLeavesNoSuggestionsAndNoError() {
        server
        val viewModel = SearchViewModel()
        viewModel.onQueryChanged("aceite")
        viewModel.onQueryChanged("")
        // The request already sent is answered; its cancelled job must not write an error.
        waitFor { server.hits().any { it.startsWith("GET /es/jv/v1/search/autocomplete") } }
        // Settles repeatedly for 1.5 s of wall-clock time, so a reply arriving after the hit is
        // recorded is still handled before the check.
        val end = System.currentTimeMillis() + 1_500
        while (System.currentTimeMillis() < end) Hosting.settle()
        // The comparison relies on value equality of Loaded holding an empty list; an error state
        // would fail it.
        assertEquals(SearchViewModel.Content.Loaded(emptyList<Any>()), viewModel.suggestions.value)
    }
}
