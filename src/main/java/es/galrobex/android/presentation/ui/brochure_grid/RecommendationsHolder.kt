/*
 * Row holding a horizontal list of recommended brochures that reports how far the user scrolled
 * it. The layout manager is attached once at construction. bindView swaps in the adapter,
 * re-registers the shared scroll listener and sends an event on title clicks. When scrolling
 * stops, the last fully visible position and its retailer name go out as a scroll event, which
 * requires the adapter to be a BrochureRecommendationsAdapter. onDestroy unregisters the listener.
 */
package es.galrobex.android.presentation.ui.brochure_grid

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import es.galrobex.android.domain.entities.Event
import es.galrobex.android.lib.R
import es.galrobex.android.presentation.ui.adapter.BrochureRecommendationsAdapter
import es.galrobex.android.presentation.utils.LogUtil

class RecommendationsHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Kept as a field because sendScrolledEvent asks it which item is the last fully visible one.
     */
    private val linearLayoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)

    init {
        itemView.findViewById<RecyclerView>(R.id.recommendations_list).layoutManager = linearLayoutManager
    }

    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            if (newState == RecyclerView.SCROLL_STATE_IDLE) sendScrolledEvent()
        }
    }

    private fun sendScrolledEvent() {
        LogUtil.event("SCROLL_STATE_IDLE")

        val position: Int = linearLayoutManager.findLastCompletelyVisibleItemPosition()
        val adapter = itemView.findViewById<RecyclerView>(R.id.recommendations_list).adapter as BrochureRecommendationsAdapter
        val retailerName: String = adapter.getElementAt(position).retailerName

        Event.sendInternal(itemView.context,"scroll", "recommendations", listOf(position.toString(), null, retailerName))
    }

    fun bindView(brochureRecommendationsAdapter: BrochureRecommendationsAdapter) {
        // Removing first stops a re-bound row from registering the same listener twice and sending
        // each scroll event twice.
        itemView.findViewById<RecyclerView>(R.id.recommendations_list).removeOnScrollListener(scrollListener)
        itemView.findViewById<RecyclerView>(R.id.recommendations_list).addOnScrollListener(scrollListener)
        itemView.findViewById<RecyclerView>(R.id.recommendations_list).adapter = brochureRecommendationsAdapter
        itemView.findViewById<TextView>(R.id.recommendations_title).setOnClickListener { Event.sendInternal(itemView.context, "title_click", "recommendations") }
    }

    fun onDestroy() {
        itemView.findViewById<RecyclerView>(R.id.recommendations_list).removeOnScrollListener(scrollListener)
    }
}
