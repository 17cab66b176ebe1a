package com.melretec.sftracker.dvc.preferences

import com.melretec.sftracker.base.TrackerEvent

/** Where a preference was changed or the preferences were opened from. */
enum class PreferenceOrigin { ADS_PREFERENCES }

/** Which preference the user changed. */
enum class PreferenceType { INTERSTITIAL }

class PreferenceChangedEvent(origin: PreferenceOrigin, type: PreferenceType, enabled: Boolean) :
    TrackerEvent("preference_changed", "origin" to origin.name, "type" to type.name, "enabled" to enabled)

class PreferenceOriginEvent(origin: PreferenceOrigin) : TrackerEvent("preference_origin", "origin" to origin.name)
