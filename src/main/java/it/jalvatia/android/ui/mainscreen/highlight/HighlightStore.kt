package it.jalvatia.android.ui.mainscreen.highlight

import com.melretec.location.data.model.LocationState

/** The highlight shown over the list, and the location state it is about. */
object HighlightStore {
    private var location: LocationState? = null

    fun setActive(location: LocationState?) {
        this.location = location
    }

    fun isActive() = location != null

    fun currentLocation() = location
}
