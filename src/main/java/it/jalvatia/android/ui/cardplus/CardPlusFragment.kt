package it.jalvatia.android.ui.cardplus

import es.galrobex.android.R
import it.jalvatia.android.data.local.preference.appPreferences
import it.jalvatia.android.ui.base.fragment.ListTabFragment

/** The card plus tab: the loyalty cards the user saved. */
class CardPlusFragment : ListTabFragment() {
    override val emptyText = R.string.tab_cardplus_empty

    override fun load(): List<Line> = appPreferences().getStringSet("loyalty_cards", emptySet()).orEmpty().sorted().map(::Line)
}
