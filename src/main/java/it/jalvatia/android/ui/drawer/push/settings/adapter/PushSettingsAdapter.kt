/*
 * Shows the push settings rows in a RecyclerView, keeps the list itself in adapterState, and
 * reports each user change to the listener. Push type and category rows are SwitchCompat views,
 * while the count and turn-off rows are plain TextViews. onBindViewHolder sends every switch row
 * through bindSwitch. updateWith takes the push type rows from a new state and keeps the other
 * rows as they are. A category toggle goes through replace, which rewrites that row and recounts
 * the CategoriesCount row before the listener hears of it.
 */
package it.jalvatia.android.ui.drawer.push.settings.adapter

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import es.galrobex.android.R
import it.jalvatia.android.category.contract.model.Category
import it.jalvatia.android.ui.drawer.push.settings.CategoriesCount
import it.jalvatia.android.ui.drawer.push.settings.CategorySettings
import it.jalvatia.android.ui.drawer.push.settings.DeletePushes
import it.jalvatia.android.ui.drawer.push.settings.PushSettingsItem
import it.jalvatia.android.ui.drawer.push.settings.PushType
import it.jalvatia.android.ui.drawer.push.settings.PushTypeMemoSettings
import it.jalvatia.android.ui.drawer.push.settings.PushTypeSettings

/** The push settings rows: a switch per push type and category, the categories' count, and turning all off. */
class PushSettingsAdapter(private val listener: PushSettingsListener) : RecyclerView.Adapter<PushSettingsAdapter.RowHolder>() {

    /**
     * Called from the rows' listeners when the user toggles a switch or taps the turn-off row.
     */
    interface PushSettingsListener {
        fun onClickCategoryNotification(category: Category, isEnabled: Boolean)
        fun onDeleteRequested()
        fun onPushTypeChanged(type: PushType, isEnabled: Boolean)
    }

    /**
     * The single view is a SwitchCompat for view type 1 or a plain TextView for type 0;
     * SwitchCompat is a TextView subclass, so one field holds both.
     */
    class RowHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    /** The rows as shown, with the user's changes. */
    var adapterState: List<PushSettingsItem> = emptyList()
        private set

    /**
     * Rebinds every row. The list is stored as given, not copied, so a later change the caller
     * makes to it reaches adapterState without any notify.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun submitList(list: MutableList<PushSettingsItem>) {
        adapterState = list
        notifyDataSetChanged()
    }

    /** The view model's push type rows replace those shown; the categories stay as the user switched them. */
    fun updateWith(newState: List<PushSettingsItem>, onUpdated: () -> Unit) {
        // Example: new [TypeA, Memo, Count, Cat1] with shown [TypeA', Memo', Count', Cat1'] gives
        // [TypeA, Memo, Count', Cat1']. The push type rows always come first, whatever their order
        // in either list.
        val types = newState.filter { it is PushTypeSettings || it is PushTypeMemoSettings }
        submitList((types + adapterState.filter { it !is PushTypeSettings && it !is PushTypeMemoSettings }).toMutableList())
        // Runs synchronously after the rebind has been requested.
        onUpdated()
    }

    fun setPushTypeMemo(memo: PushTypeMemoSettings) {
        // With no memo row shown, the new memo is dropped and nothing is notified.
        val index = adapterState.indexOfFirst { it is PushTypeMemoSettings }
        if (index < 0) return
        // Changes a copy, so the list last handed to submitList is left as it was.
        adapterState = adapterState.toMutableList().also { it[index] = memo }
        notifyItemChanged(index)
    }

    /**
     * 0 for the count and turn-off rows, 1 for every switch row; onCreateViewHolder builds a
     * SwitchCompat only for 1.
     */
    override fun getItemViewType(position: Int) = if (adapterState[position] is CategoriesCount || adapterState[position] is DeletePushes) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        // 16dp in pixels; for example, density 2.0 gives 32, and toInt truncates any fraction.
        val padding = (16 * parent.resources.displayMetrics.density).toInt()
        val view = if (viewType == 1) SwitchCompat(parent.context) else TextView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.setPadding(padding, padding, padding, padding)
        return RowHolder(view)
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val row = holder.text
        val context = row.context
        (row as? SwitchCompat)?.setOnCheckedChangeListener(null)
        // Together with clearing the switch listener just above, this drops the callbacks a
        // recycled view kept from its previous row. Setting isChecked during binding therefore
        // cannot report a change for the wrong item.
        row.setOnClickListener(null)
        when (val item = adapterState[position]) {
            is PushTypeSettings -> bindSwitch(row, context.getString(item.type.title), item.enabled) { listener.onPushTypeChanged(item.type, it) }
            is PushTypeMemoSettings -> bindSwitch(row, context.getString(PushType.PREFERRED_RETAILERS.title), item.enabled) {
                // The memo row shows and reports PREFERRED_RETAILERS, not a type of its own.
                listener.onPushTypeChanged(PushType.PREFERRED_RETAILERS, it)
            }
            is CategoriesCount -> row.text = context.getString(R.string.push_settings_categories_count, item.enabled, item.total)
            is CategorySettings -> bindSwitch(row, item.category.name, item.enabled) { enabled ->
                replace(holder.bindingAdapterPosition, item.copy(enabled = enabled))
                // replace runs first, so adapterState already holds the new value and count when
                // the listener is told. The position is read at toggle time, not taken from the
                // bind.
                listener.onClickCategoryNotification(item.category, enabled)
            }
            DeletePushes -> {
                row.setText(R.string.push_settings_turn_off_all)
                // The tap only asks the listener; no row changes here.
                row.setOnClickListener { listener.onDeleteRequested() }
            }
        }
    }

    private fun bindSwitch(row: TextView, title: String, checked: Boolean, onChanged: (Boolean) -> Unit) {
        // The cast holds because every row routed here has view type 1. isChecked is set before
        // the new listener is attached, so binding itself reports nothing.
        val switch = row as SwitchCompat
        switch.text = title
        switch.isChecked = checked
        switch.setOnCheckedChangeListener { _, isChecked -> onChanged(isChecked) }
    }

    /** A category switched: its row and the count follow. */
    private fun replace(position: Int, item: CategorySettings) {
        val rows = adapterState.toMutableList()
        rows[position] = item
        val categories = rows.filterIsInstance<CategorySettings>()
        // Example: three category rows with two enabled after the toggle give CategoriesCount(2,
        // 3).
        val count = rows.indexOfFirst { it is CategoriesCount }
        if (count >= 0) rows[count] = CategoriesCount(categories.count { it.enabled }, categories.size)
        adapterState = rows
        // Only the count row is notified, because the toggled switch already shows its new state.
        if (count >= 0) notifyItemChanged(count)
    }

    override fun getItemCount() = adapterState.size
}
