package it.jalvatia.android.ui.preferredretailers

import androidx.core.os.bundleOf
import com.melretec.core.sftracker.ExitMethod
import es.galrobex.android.R
import it.jalvatia.android.ui.base.fragment.ListTabFragment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/** The preferred retailers tab: the flyers of the retailers the user chose. */
class PreferredRetailersFragment : ListTabFragment() {
    override val emptyText = R.string.tab_preferred_retailers_empty

    override fun load(): List<Line> {
        val ids = runBlocking { PreferredRetailersRepository.getAll().first() }.map { it.retailer.id }
        return if (ids.isEmpty()) emptyList() else flyers("retailerIds=${ids.joinToString(",")}")
    }

    companion object {
        private const val ARG_SOURCE = "source"
        private const val ARG_IS_TAB = "isTab"

        /** The list on its own screen (isTab false) or as the main screen's tab; source: how the user got there. */
        fun newInstance(source: ExitMethod, isTab: Boolean) = PreferredRetailersFragment().apply {
            arguments = bundleOf(ARG_SOURCE to source, ARG_IS_TAB to isTab)
        }
    }
}
