/*
 * Shows the map filter as check boxes. Position 0 toggles all categories and position n shows
 * category n−1. The adapter keeps its own copy of the items, so its checks follow taps without a
 * new submit, and it reports every change through the two callbacks.
 */
package it.jalvatia.android.ui.drawer.map.filter.adapter

import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import es.galrobex.android.R
import it.jalvatia.android.ui.drawer.map.filter.MapFilterItem

/** The filter's rows: "all" first, then one check box per category. */
class MapFilterAdapter(
    private val onItemChecked: (Int, Boolean) -> Unit,
    private val onAllChecked: (Boolean) -> Unit
) : RecyclerView.Adapter<MapFilterAdapter.ViewHolder>() {

    class ViewHolder(val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox)

    private var items: List<MapFilterItem> = emptyList()

    fun submitItems(items: List<MapFilterItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * One more than the items, for the all row; with no items only that row is shown.
     */
    override fun getItemCount() = items.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(CheckBox(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val box = holder.checkBox
        // Clears the recycled box's old listener first, so setting isChecked for the new row does
        // not fire the previous row's callback.
        box.setOnCheckedChangeListener(null)
        if (position == 0) {
            box.setText(R.string.map_filter_all)
            // Checked only when every item is checked. With no items, all() is true, so the box
            // shows checked.
            box.isChecked = items.all { it.checked }
            box.setOnCheckedChangeListener { _, checked ->
                items = items.map { it.copy(checked = checked) }
                onAllChecked(checked)
                // Rebinds every row so each category box shows the new value.
                notifyDataSetChanged()
            }
        } else {
            // Row 1 is item 0. The index is captured for this row's listener.
            val index = position - 1
            box.text = items[index].name
            box.isChecked = items[index].checked
            box.setOnCheckedChangeListener { _, checked ->
                items = items.mapIndexed { i, item -> if (i == index) item.copy(checked = checked) else item }
                onItemChecked(index, checked)
                // Only the all row can change as a result; unchecking one category, for example,
                // unchecks all.
                notifyItemChanged(0)
            }
        }
    }
}
