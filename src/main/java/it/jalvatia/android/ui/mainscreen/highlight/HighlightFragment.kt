package it.jalvatia.android.ui.mainscreen.highlight

import es.galrobex.android.R
import it.jalvatia.android.ui.base.fragment.ListTabFragment

/** The highlight tab: the flyers nearest to the user. */
class HighlightFragment : ListTabFragment() {
    override val emptyText = R.string.tab_highlight_empty

    override fun load() = flyers("")
}
