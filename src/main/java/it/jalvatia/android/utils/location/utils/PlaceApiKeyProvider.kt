package it.jalvatia.android.utils.location.utils

// API key used for place lookups
val placeApiKey: String = "YOUR_PLACE_API_KEY"
