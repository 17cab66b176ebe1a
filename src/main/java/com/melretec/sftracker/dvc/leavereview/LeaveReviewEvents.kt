/*
 * Leave-review events for a session, either acted on (leave_review) or dismissed, with the type's
 * enum name and optional coordinates.
 */
package com.melretec.sftracker.dvc.leavereview

import com.melretec.sftracker.base.TrackerEvent
import com.melretec.sftracker.base.session.SessionIdentifier

enum class LeaveReviewEventType { LEAVE_REVIEW, LIKE, UNLIKE }

/**
 * A null lat or lng is dropped from the sent attributes. A Float is sent as its string, e.g. 45.5f
 * as "45.5".
 */
class LeaveReviewEvent(sessionId: SessionIdentifier, type: LeaveReviewEventType, lat: Float?, lng: Float?) :
    TrackerEvent("leave_review", "session" to sessionId.name, "type" to type.name, "lat" to lat, "lng" to lng)

class LeaveReviewDismissedEvent(sessionId: SessionIdentifier, type: LeaveReviewEventType, lat: Float?, lng: Float?) :
    TrackerEvent("leave_review_dismissed", "session" to sessionId.name, "type" to type.name, "lat" to lat, "lng" to lng)
