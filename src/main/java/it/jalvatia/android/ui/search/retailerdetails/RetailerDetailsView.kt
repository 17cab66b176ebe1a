package it.jalvatia.android.ui.search.retailerdetails

import com.melretec.core.sftracker.ExitMethod

/** What the pages of a retailer's screen tell it. */
interface RetailerDetailsView {
    fun onImpressionIdentified(impressionIdentifier: ExitMethod)
    fun onTabSelected(position: Int)
}
