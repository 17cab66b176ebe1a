package it.jalvatia.android.ui.shoppinglist

import es.galrobex.android.R
import it.jalvatia.android.ui.base.fragment.ListTabFragment

/** The shopping list tab: the items the user saved. */
class ShoppingListFragment : ListTabFragment() {
    override val emptyText = R.string.tab_shoppinglist_empty

    override fun load(): List<Line> = ShoppingListRepository.items().map { Line("${it.name} ${it.price}".trim()) }
}
