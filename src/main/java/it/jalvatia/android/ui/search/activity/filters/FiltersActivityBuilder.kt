/*
 * Collects the arguments of the search filters screen through chained setters and packs them into
 * an Intent for SearchFiltersActivity. Each with call returns the builder itself. withPriceRange
 * and withOrderType each replace only their own field of a copied ActiveFilters, so they can be
 * called in any order. build needs withContext first, and its result is launched through an
 * ActivityResultLauncher so the caller gets the screen's result back.
 */
package it.jalvatia.android.ui.search.activity.filters

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.melretec.core.sftracker.ExitMethod
import it.jalvatia.android.ui.search.activity.filters.models.ActiveFilters
import it.jalvatia.android.ui.search.activity.filters.models.OrderType
import it.jalvatia.android.ui.search.activity.filters.models.SearchFiltersItem
import it.jalvatia.android.ui.search.fragments.productsresults.ProductResultSource

/** The filters screen's intent: the search it filters, its order and price range, how the user got there. */
class FiltersActivityBuilder {
    /**
     * lateinit: build throws UninitializedPropertyAccessException if withContext was never called.
     */
    private lateinit var context: Context
    private var source: ExitMethod? = null
    /**
     * Starts as a default ActiveFilters(), so order or price left unset keeps its default value.
     */
    private var filters = ActiveFilters()
    private var resultSource: ProductResultSource? = null

    fun withContext(context: Context) = apply { this.context = context }
    fun withSource(source: ExitMethod) = apply { this.source = source }
    fun withResultSource(resultSource: ProductResultSource) = apply { this.resultSource = resultSource }
    fun withPriceRange(priceRange: SearchFiltersItem.PriceRange) = apply { filters = filters.copy(priceRange = priceRange) }
    fun withOrderType(orderType: OrderType) = apply { filters = filters.copy(orderType = orderType) }

    fun build() = Launch(
        Intent(context, SearchFiltersActivity::class.java)
            .putExtra(".filters", filters)
            .putExtra(".resultSource", resultSource)
            .putExtra(".extraSource", source)
    )

    class Launch(val intent: Intent) {
        fun launch(launcher: ActivityResultLauncher<Intent>) = launcher.launch(intent)
    }
}
