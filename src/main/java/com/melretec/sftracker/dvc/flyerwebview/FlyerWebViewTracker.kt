/*
 * Collects a web flyer's details and sends them as one flyer_webview_view event each time the
 * screen starts. The setters write into the current payload. start swaps in a fresh payload, lets
 * the onPayloadChanged callback fill it from the old one, and reports only the fresh payload's
 * fields.
 */
package com.melretec.sftracker.dvc.flyerwebview

import com.melretec.sftracker.base.BaseTracker
import com.melretec.sftracker.base.TrackerEvent
import com.melretec.sftracker.base.session.ScreenSession

/** What a web flyer's view event carries: the flyer, its category and its retailer. */
class FlyerWebViewPayload {
    /**
     * Null fields are left out of the sent attributes. isSponsored cannot be null, so it is sent
     * on each start, as "false" until set.
     */
    var flyerId: Int? = null
    var flyerTitle: String? = null
    var isSponsored: Boolean = false
    var flyerFormat: String? = null
    var categoryId: Int? = null
    var categoryName: String? = null
    var retailerId: Int? = null
    var retailerName: String? = null
}

/**
 * Tracks each showing of a web flyer ("flyer_webview_view" with its payload). Each showing gets a
 * new payload, which onPayloadChanged fills from the previous one.
 */
class FlyerWebViewTracker private constructor(
    private val tracker: BaseTracker,
    private val onPayloadChanged: FlyerWebViewPayload.(FlyerWebViewPayload, Boolean) -> Unit
) : ScreenSession {

    private var payload = FlyerWebViewPayload()

    fun setFlyerInfo(id: Int, title: String, sponsored: Boolean, format: String) = payload.run {
        flyerId = id
        flyerTitle = title
        isSponsored = sponsored
        flyerFormat = format
    }

    fun setCategoryInfo(id: Int, name: String) = payload.run {
        categoryId = id
        categoryName = name
    }

    fun setRetailerInfo(id: Int, name: String) = payload.run {
        retailerId = id
        retailerName = name
    }

    override fun start() {
        // Values set before start sit on the old payload and reach the event only if
        // onPayloadChanged copies them into next. next is the receiver, the old payload is the
        // argument, and the flag is always true here.
        val next = FlyerWebViewPayload()
        next.onPayloadChanged(payload, true)
        payload = next
        tracker.track(TrackerEvent(
            "flyer_webview_view",
            "fid" to payload.flyerId, "ft" to payload.flyerTitle, "sp" to payload.isSponsored, "ff" to payload.flyerFormat,
            "cid" to payload.categoryId, "cn" to payload.categoryName, "rid" to payload.retailerId, "rn" to payload.retailerName
        ))
    }

    companion object {
        fun get(tracker: BaseTracker, onPayloadChanged: FlyerWebViewPayload.(FlyerWebViewPayload, Boolean) -> Unit) =
            FlyerWebViewTracker(tracker, onPayloadChanged)
    }
}
