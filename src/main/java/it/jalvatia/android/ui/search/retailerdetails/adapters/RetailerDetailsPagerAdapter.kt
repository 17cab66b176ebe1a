/*
 * Serves the two pages of a retailer's screen: position 0 is the retailer's flyer list, and any
 * other position is the map of its stores. Page titles come from the application's string
 * resources. The flyer page receives only the retailer id through its arguments bundle, and builds
 * its query from that id when ListTabFragment asks it to load.
 */
package it.jalvatia.android.ui.search.retailerdetails.adapters

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.melretec.core.sftracker.ExitMethod
import es.galrobex.android.R
import it.jalvatia.android.DCApplication
import it.jalvatia.android.retailer.contract.model.Retailer
import it.jalvatia.android.ui.base.fragment.ListTabFragment
import it.jalvatia.android.ui.map.MapFragment
import it.jalvatia.android.ui.map.viewmodel.MapSheetStatus
import it.jalvatia.android.ui.search.retailerdetails.BottomSheetType

/** A retailer's pages: its flyers, and its stores near the user. */
class RetailerDetailsPagerAdapter(
    fragmentManager: FragmentManager,
    private val impressionIdentifier: ExitMethod,
    private val retailer: Retailer?,
    private val mapType: MapSheetStatus,
    private val bottomSheetType: BottomSheetType?
) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * This is the application context, not an activity's, so it only resolves title strings here.
     */
    private val context: Context = DCApplication.getInstance()

    override fun getCount() = 2

    /**
     * With no retailer, -1 is passed as the id for the flyer filter.
     */
    override fun getItem(position: Int): Fragment =
        if (position == 0) RetailerFlyersFragment.newInstance(retailer?.id ?: -1) else MapFragment.newInstance(retailer, mapType)

    override fun getPageTitle(position: Int): CharSequence =
        context.getString(if (position == 0) R.string.retailer_details_flyers else R.string.retailer_details_stores)
}

/** The retailer's flyers valid now, nearest first. */
class RetailerFlyersFragment : ListTabFragment() {
    override val emptyText = R.string.retailer_details_no_flyers

    /**
     * Reads the id back from the arguments, so the fragment must be created by newInstance, or
     * requireArguments throws. For id 12 the filter is retailerIds=12.
     */
    override fun load(): List<Line> = flyers("retailerIds=${requireArguments().getInt(ARG_RETAILER_ID)}")

    companion object {
        private const val ARG_RETAILER_ID = "retailerId"

        fun newInstance(retailerId: Int) = RetailerFlyersFragment().apply {
            arguments = androidx.core.os.bundleOf(ARG_RETAILER_ID to retailerId)
        }
    }
}
