/*
 * Lists the orders offered for results, each with its label's string resource.
 */
package it.jalvatia.android.ui.search.activity.filters.models

import androidx.annotation.StringRes
import com.melretec.networking.service.sharedcategory.models.SharedOrderType
import es.galrobex.android.R

enum class OrderType(@StringRes val label: Int) {
    RECOMMENDED(R.string.search_filters_order_recommended),
    PRICE_ASC(R.string.search_filters_order_price_asc),
    PRICE_DESC(R.string.search_filters_order_price_desc);

    /**
     * Matches by constant name. valueOf throws IllegalArgumentException if SharedOrderType has no
     * constant with that exact name.
     */
    fun toSharedOrderType(): SharedOrderType = SharedOrderType.valueOf(name)
}
