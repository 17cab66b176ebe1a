/*
 * Tracks a retailer page. The setters keep the retailer, source and selected tab, and start sends
 * them as one retailer_detail_view event. A tab change is also sent at once.
 */
package com.melretec.sftracker.dvc.retailerdetail

import com.melretec.core.sftracker.ExitMethod
import com.melretec.sftracker.base.BaseTracker
import com.melretec.sftracker.base.TrackerEvent
import com.melretec.sftracker.base.session.ScreenSession

/** The user saw a retailer's page at a place. */
class RetailerDetailViewedEvent(retailerId: Int, source: ExitMethod, latitude: Double, longitude: Double) :
    TrackerEvent("retailer_detail_viewed", "rid" to retailerId, "src" to source.name, "lat" to latitude, "lng" to longitude)

/** The events of a retailer's page: each showing, with the retailer and the tab on screen. */
class RetailerDetailTracker private constructor(private val tracker: BaseTracker) : ScreenSession {
    /**
     * Until trackRetailerDetail runs, start sends rid -1 and an empty rn; both are non-null and so
     * included. src is dropped while no impression is set.
     */
    private var retailerId = -1
    private var retailerName = ""
    private var impression: ExitMethod? = null
    private var tab = 0

    fun setImpressionIdentifier(identifier: ExitMethod) {
        impression = identifier
    }

    fun trackTabSelected(position: Int) {
        // Stored so the next start reports this tab; the tab event carries the retailer id but not
        // its name.
        tab = position
        tracker.track(TrackerEvent("retailer_detail_tab", "rid" to retailerId, "tab" to position))
    }

    fun trackRetailerDetail(id: Int, name: String) {
        retailerId = id
        retailerName = name
    }

    override fun start() {
        tracker.track(TrackerEvent("retailer_detail_view", "rid" to retailerId, "rn" to retailerName, "src" to impression?.name, "tab" to tab))
    }

    companion object {
        fun create(tracker: BaseTracker) = RetailerDetailTracker(tracker)
    }
}
