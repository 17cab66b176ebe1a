/*
 * Builds the menu screen on BaseActivity2: onCreate sets the layout (which also installs its
 * toolbar as the action bar through BaseActivity2.setContentView), attaches an inner adapter that
 * reads menuItems directly, and then hands over to the subclass. The adapter keeps no copy of the
 * list, so a change to menuItems shows only after the subclass notifies adapter.
 */
package it.jalvatia.android.ui.base.activity.menulist

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import es.galrobex.android.R
import it.jalvatia.android.data.model.ActionMenuItem
import it.jalvatia.android.data.model.HeaderMenuItem
import it.jalvatia.android.data.model.MenuItem
import it.jalvatia.android.ui.base.activity.BaseActivity2
import it.jalvatia.android.utils.intent.IntentUtils

/**
 * A screen listing menuItems (headers and selectable entries). The subclass fills the list in
 * onSetupMenu and refreshes it through adapter; selecting an entry calls onMenuItemSelected, which
 * starts the entry's intent when its action is LAUNCH_INTENT.
 */
abstract class MenuListActivity : BaseActivity2() {

    /**
     * The adapter reads this list at every count and bind, so after adding or removing entries the
     * subclass must call a notify method on adapter for the change to show.
     */
    val menuItems: MutableList<MenuItem> = mutableListOf()
    /**
     * Null until onCreate sets it, and it is set nowhere else.
     */
    var adapter: RecyclerView.Adapter<*>? = null
        private set

    abstract fun onSetupMenu(activity: Activity)

    open fun onMenuItemSelected(item: MenuItem) {
        // Only an ActionMenuItem whose action equals the LAUNCH_INTENT value starts anything, and
        // a null intentAction does nothing. Headers never reach here, because they get no click
        // listener.
        if (item is ActionMenuItem && item.action == ActionMenuItem.Action.LAUNCH_INTENT.value) {
            item.intentAction?.let { IntentUtils.startActivitySafely(this, it) }
        }
    }

    fun setBackButtonEnabled(enabled: Boolean) = setHomeAsUpEnabled(enabled)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu_list)
        val list = findViewById<RecyclerView>(R.id.menu_list)
        list.layoutManager = LinearLayoutManager(this)
        // The adapter is attached before onSetupMenu runs, so the subclass can already fill
        // menuItems and notify adapter from there.
        adapter = MenuAdapter().also { list.adapter = it }
        onSetupMenu(this)
    }

    private inner class MenuAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = menuItems.size

        /**
         * Headers get view type 0 and every other item gets 1. onCreateViewHolder picks the layout
         * by this number.
         */
        override fun getItemViewType(position: Int) = if (menuItems[position] is HeaderMenuItem) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layout = if (viewType == 0) R.layout.item_menu_list_header else R.layout.item_menu_list_action
            // Both layouts must have a TextView as their root view, because onBindViewHolder casts
            // itemView to TextView.
            return object : RecyclerView.ViewHolder(layoutInflater.inflate(layout, parent, false)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = menuItems[position]
            (holder.itemView as TextView).text = item.text
            // Only action items get a listener. It goes through onMenuItemSelected, so a
            // subclass's override also sees the tap.
            if (item is ActionMenuItem) holder.itemView.setOnClickListener { onMenuItemSelected(item) }
        }
    }
}
