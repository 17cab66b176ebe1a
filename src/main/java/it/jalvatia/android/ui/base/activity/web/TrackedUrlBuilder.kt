package it.jalvatia.android.ui.base.activity.web

import android.net.Uri
import com.melretec.core.sftracker.ExitMethod
import com.melretec.location.data.model.UserLocation
import it.jalvatia.android.utils.viewability.ViewabilityTracker

/**
 * The address a web page is loaded from: the page's own address with the installation (cid), how
 * the user got there (src) and, when known, the user's position (lat, lng).
 */
class TrackedUrlBuilder(
    private val viewabilityTracker: ViewabilityTracker,
    private val location: UserLocation?
) {
    fun build(url: String, installId: String, source: ExitMethod): String {
        viewabilityTracker.start()
        val builder = Uri.parse(url).buildUpon()
            .appendQueryParameter("cid", installId)
            .appendQueryParameter("src", source.name)
        location?.let {
            builder.appendQueryParameter("lat", it.latitude.toString()).appendQueryParameter("lng", it.longitude.toString())
        }
        return builder.build().toString()
    }
}
