/*
 * Displays a fixed list of recommended brochures in a RecyclerView, inflating each row through
 * RecommendationItemHolder with a Context obtained from Koin. Taps on a row go to the optional
 * listener as the holder's current adapter position. Callers can map that position back with
 * getElementAt, or find the positions of all items from one retailer.
 */
package es.galrobex.android.presentation.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import es.galrobex.android.R
import es.galrobex.android.domain.entities.Brochure
import es.galrobex.android.presentation.adapter.RecyclerBrochuresGridAdapter
import es.galrobex.android.presentation.extensions.searchRepetitions
import es.galrobex.android.presentation.ui.brochure_grid.RecommendationItemHolder

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class BrochureRecommendationsAdapter(private val recommendationsList: List<Brochure>,
                                     private val listener: RecyclerBrochuresGridAdapter.GridFragmentItemSelectorListener?) : RecyclerView.Adapter<RecommendationItemHolder>(), KoinComponent {

    /**
     * Resolved lazily from Koin on first use, so Koin must be started before the first view holder
     * is created.
     */
    private val context: Context by inject()

    fun getElementAt(position: Int): Brochure {
        return recommendationsList[position]
    }

    fun getGridPositionsForRetailer(retailerName: String?): List<Int> {
        // Kotlin == makes a null retailerName match only items whose retailerName is also null.
        return recommendationsList.searchRepetitions { it.retailerName == retailerName }.toList()
    }

    override fun getItemCount(): Int {
        return recommendationsList.size
    }

    override fun onBindViewHolder(holder: RecommendationItemHolder, position: Int) {
        holder.bindView(recommendationsList[position])
        holder.setClickListener(object : RecyclerBrochuresGridAdapter.GridAdapterClickListener {

            override fun onBrochureClick() {
                // adapterPosition is read at tap time rather than bind time, so it follows later
                // moves; for a detached holder it can be RecyclerView.NO_POSITION (-1). A null
                // listener drops the tap.
                listener?.onItemClick(holder.adapterPosition)
            }

            override fun onDistanceClick() {
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendationItemHolder {
        return RecommendationItemHolder(LayoutInflater.from(context)
               .inflate(R.layout.recommendations_brochure_item, parent, false)
        )
    }

}
