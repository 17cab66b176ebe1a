/*
 * Builds the tracker events for opening a flyer and for clicking through to its retailer, each as
 * short keys paired with values.
 */
package it.jalvatia.android.analytics.trackingevents.ui

import com.melretec.core.sftracker.ExitMethod
import com.melretec.sftracker.base.TrackerEvent
import it.jalvatia.android.utils.ext.trackingFormat
import it.jalvatia.android.viewer.contract.model.flyer.Flyer

/** The events of a flyer's screen. */
object FlyerTrackingEvents {

    /**
     * A categoryId of -1 sends null for cid. src carries the ExitMethod's enum name, so renaming a
     * constant changes the value sent.
     */
    fun createOpenEvent(flyer: Flyer, categoryId: Int, deepLink: String?, source: ExitMethod, apiJobId: String?, isEnterMode: Boolean) =
        TrackerEvent(
            "flyer_open",
            "fid" to flyer.id, "rid" to flyer.retailerId, "ff" to flyer.trackingFormat(), "cid" to categoryId.takeIf { it != -1 },
            "dl" to deepLink, "src" to source.name, "job" to apiJobId, "em" to isEnterMode
        )

    fun createRetailerClickEvent(flyer: Flyer, userAgent: String) =
        TrackerEvent("flyer_retailer_click", "fid" to flyer.id, "rid" to flyer.retailerId, "ua" to userAgent)
}
