package it.jalvatia.android.ui.preferredretailers.toggle

/** Whether the retailer on screen is among the user's preferred ones. */
enum class PreferredRetailersToggle { ADDED, REMOVED, ERROR }
