package com.melretec.sftracker.dvc.retailermedia

import com.melretec.sftracker.base.TrackerEvent

/** The retailer-media ad of a flyer was shown. */
class RetailerMediaShownEvent(flyerId: Int, storeId: Int, type: String) :
    TrackerEvent("retailer_media_shown", "fid" to flyerId, "sid" to storeId, "type" to type)

/** The user tapped the retailer-media ad of a flyer. */
class RetailerMediaClickedEvent(flyerId: Int, storeId: Int, type: String) :
    TrackerEvent("retailer_media_clicked", "fid" to flyerId, "sid" to storeId, "type" to type)
