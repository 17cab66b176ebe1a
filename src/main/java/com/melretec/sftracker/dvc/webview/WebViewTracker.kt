package com.melretec.sftracker.dvc.webview

import com.melretec.sftracker.base.BaseTracker
import com.melretec.sftracker.base.TrackerEvent
import com.melretec.sftracker.base.session.ScreenSession

/** What a web page's view event carries. */
class WebViewPayload {
    var url: String? = null
}

/**
 * Tracks each showing of a web page ("webview_open" with its url). Each showing gets a new payload,
 * which onPayloadChanged fills from the previous one.
 */
class WebViewTracker private constructor(
    private val tracker: BaseTracker,
    private val onPayloadChanged: (WebViewPayload, WebViewPayload, Boolean) -> Unit
) : ScreenSession {

    private var payload = WebViewPayload()

    fun trackUrl(url: String) {
        payload.url = url
    }

    override fun start() {
        val next = WebViewPayload()
        onPayloadChanged(next, payload, true)
        payload = next
        tracker.track(TrackerEvent("webview_open", "url" to payload.url))
    }

    companion object {
        fun wrap(tracker: BaseTracker, onPayloadChanged: (WebViewPayload, WebViewPayload, Boolean) -> Unit) =
            WebViewTracker(tracker, onPayloadChanged)
    }
}
