/*
 * Location settings tracking: a referrer event, and a screen tracker whose methods each send one
 * settings_location event with a fixed action string. The tracker keeps no state between calls.
 */
package com.melretec.sftracker.dvc.settingslocation

import com.melretec.sftracker.base.BaseTracker
import com.melretec.sftracker.base.TrackerEvent
import com.melretec.sftracker.base.session.ScreenSession

/** Where the location settings screen was opened from. */
sealed class SettingsLocationReferrerType(referrer: String) : TrackerEvent("settings_location_referrer", "referrer" to referrer) {
    /**
     * Referrer types are events themselves, so Drawer can be passed straight to track, which sends
     * referrer "drawer".
     */
    object Drawer : SettingsLocationReferrerType("drawer")
}

/** The location settings screen's session: how the user set (or did not set) a location. */
class SettingsLocationTracker private constructor(private val tracker: BaseTracker) : ScreenSession {
    /**
     * The session hooks keep the empty interface defaults, so only these action methods send
     * anything.
     */
    private fun action(name: String) = tracker.track(TrackerEvent("settings_location", "action" to name))

    fun trackCancel() = action("cancel")
    fun trackGpsLocation() = action("gps_location")
    fun trackManualLocation() = action("manual_location")
    fun trackEnableLocationClick() = action("enable_location")
    fun trackAlwaysEnableLocationClick() = action("always_enable_location")
    fun trackAddressSearch() = action("address_search")
    fun trackZipCodeSearch() = action("zip_code_search")
    fun trackAddressModeSelected() = action("address_mode")
    fun trackZipCodeModeSelected() = action("zip_code_mode")

    companion object {
        fun create(tracker: BaseTracker) = SettingsLocationTracker(tracker)
    }
}
