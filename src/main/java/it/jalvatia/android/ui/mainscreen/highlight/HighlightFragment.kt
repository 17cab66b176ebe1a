/*
 * Puts the location reminder above the base class's list and loads flyers with an empty filter.
 */
package it.jalvatia.android.ui.mainscreen.highlight

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import es.galrobex.android.R
import it.jalvatia.android.ui.base.fragment.ListTabFragment
import it.jalvatia.android.ui.mainscreen.highlight.locationreminder.LocationReminderView

/** The highlight tab: the location reminder over the flyers nearest to the user. */
class HighlightFragment : ListTabFragment() {
    override val emptyText = R.string.tab_highlight_empty

    /**
     * An empty filter, where the categories tab passes "categoryId=…".
     */
    override fun load() = flyers("")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(LocationReminderView(context, null))
            // A height of 0 with weight 1 gives the list all the height left below the reminder.
            addView(super.onCreateView(inflater, this, savedInstanceState), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
}
