package it.jalvatia.android.ui.drawer.location.settingslocation

/** How the user types the place: a postal code or an address; value is the characters typed before the search starts. */
enum class LocationInputMode(val value: Int) {
    ZIP_CODE(4),
    ADDRESS(3)
}

/** The mode stored as its value; an unknown value is the postal-code mode. */
fun locationInputModeOf(value: Int): LocationInputMode =
    LocationInputMode.values().firstOrNull { it.value == value } ?: LocationInputMode.ZIP_CODE
