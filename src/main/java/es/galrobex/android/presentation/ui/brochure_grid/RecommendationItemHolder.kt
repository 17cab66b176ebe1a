/*
 * Recommendation row that reports each favourite toggle as an internal event before CatalogHolder
 * applies it.
 */
package es.galrobex.android.presentation.ui.brochure_grid

import android.view.View

import es.galrobex.android.domain.entities.Brochure
import es.galrobex.android.domain.entities.Event

class RecommendationItemHolder(view: View) : CatalogHolder(view) {

    override fun toggleTicker(brochure: Brochure) {
        // Read before the toggle, so a retailer not yet enabled logs favourite_added.
        val functionality: String = if (!isTickerEnabled(brochure.retailerName)) "favourite_added" else "favourite_removed"
        Event.sendInternal(itemView.context, functionality, "recommendations", listOf(brochure.retailerName))
        super.toggleTicker(brochure)
    }

}
