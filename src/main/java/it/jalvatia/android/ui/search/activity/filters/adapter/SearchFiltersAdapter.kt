/*
 * Shows the filters screen's rows in a RecyclerView and passes the user's taps and typing to a
 * SearchFiltersListener. Each row is a plain widget built in code, chosen by the item's kind.
 * Headers and the price range share a TextView, order choices use a RadioButton, search fields an
 * EditText, and retailers and brands a CheckBox. Binding casts the row view to the widget its view
 * type created, so getItemViewType and onCreateViewHolder must stay in step.
 */
package it.jalvatia.android.ui.search.activity.filters.adapter

import android.graphics.Typeface
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import es.galrobex.android.R
import it.jalvatia.android.ui.search.activity.filters.listener.SearchFiltersListener
import it.jalvatia.android.ui.search.activity.filters.models.BrandItem
import it.jalvatia.android.ui.search.activity.filters.models.RetailerItem
import it.jalvatia.android.ui.search.activity.filters.models.SearchFiltersItem

/** The rows of the filters screen: headers, order choices, the price range, retailers and brands to check. */
class SearchFiltersAdapter(private val listener: SearchFiltersListener) : RecyclerView.Adapter<SearchFiltersAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private var items: List<SearchFiltersItem> = emptyList()

    /**
     * No diffing: the caller passes a complete new list, and every row is rebound from it, checked
     * states included.
     */
    fun submitItems(items: List<SearchFiltersItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * The when is an expression over a sealed class, so a new SearchFiltersItem subclass fails to
     * compile here until it gets a view type.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is SearchFiltersItem.Header, is SearchFiltersItem.PriceRange -> TEXT
        is SearchFiltersItem.Order -> ORDER
        is SearchFiltersItem.SearchField -> FIELD
        is RetailerItem, is BrandItem -> CHECK
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = when (viewType) {
            ORDER -> RadioButton(parent.context)
            FIELD -> EditText(parent.context)
            CHECK -> CheckBox(parent.context)
            else -> TextView(parent.context)
        }
        // Rows fill the list's width and take the height their text needs.
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val context = holder.itemView.context
        when (val item = items[position]) {
            is SearchFiltersItem.Header -> (holder.itemView as TextView).apply {
                setText(item.title)
                setTypeface(null, Typeface.BOLD)
            }
            is SearchFiltersItem.PriceRange -> (holder.itemView as TextView).text =
                context.getString(R.string.search_filters_price_range, item.min(), item.max())
            is SearchFiltersItem.Order -> (holder.itemView as RadioButton).apply {
                setText(item.orderType.label)
                // A click checks the button on its own; the item's selected flag sets it again on
                // the next bind.
                isChecked = item.selected
                // The listener is replaced on every bind, so a recycled row reports the item it
                // now shows.
                setOnClickListener { listener.onOrderTypeSelected(item.orderType) }
            }
            is SearchFiltersItem.SearchField -> (holder.itemView as EditText).apply {
                // The watcher of the row's earlier binding goes first, so that only this item hears the field.
                removeTextChangedListener(tag as? TextWatcher)
                // The query is filled in before the new watcher is attached, so restoring the text
                // does not report a change back to the listener.
                setText(item.query)
                setOnFocusChangeListener { _, focused -> if (focused) listener.onSearchToggled(true) }
                // doAfterTextChanged returns the TextWatcher it adds; keeping it in tag lets the
                // next bind remove it. forBrands decides which query the text updates.
                tag = doAfterTextChanged { if (item.forBrands) listener.onBrandQueryChanged(it) else listener.onRetailerQueryChanged(it) }
            }
            is RetailerItem -> (holder.itemView as CheckBox).apply {
                text = context.getString(R.string.search_filters_retailer, item.name, item.count)
                isChecked = item.checked
                // The item passed is the one bound, so its checked flag is the state before this
                // tap.
                setOnClickListener { listener.onRetailerSelected(item) }
            }
            is BrandItem -> (holder.itemView as CheckBox).apply {
                text = item.name
                isChecked = item.checked
                setOnClickListener { listener.onBrandSelected(item) }
            }
        }
    }

    private companion object {
        /**
         * View type ids. Only their distinctness matters, and TEXT is also the fallback in
         * onCreateViewHolder.
         */
        const val TEXT = 0
        const val ORDER = 1
        const val FIELD = 2
        const val CHECK = 3
    }
}
