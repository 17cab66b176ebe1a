package it.jalvatia.android.ui.preferredretailers

import es.galrobex.android.R
import it.jalvatia.android.ui.base.fragment.ListTabFragment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/** The preferred retailers tab: the flyers of the retailers the user chose. */
class PreferredRetailersFragment : ListTabFragment() {
    override val emptyText = R.string.tab_preferred_retailers_empty

    override fun load(): List<String> {
        val ids = runBlocking { PreferredRetailersRepository.getAll().first() }.map { it.retailer.id }
        return if (ids.isEmpty()) emptyList() else flyers("retailerIds=${ids.joinToString(",")}")
    }
}
