package com.melretec.location.data.model

/** Where a user location came from: the device's GPS, a place the user chose, or the server's guess. */
enum class LocationSource { GPS, MANUAL, SERVER }
