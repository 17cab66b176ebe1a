package com.melretec.location.data.model.mapsgeolocation

/** A place the places search suggests for what the user typed: its name, postal code and position. */
data class Prediction(
    val name: String,
    val zip: String?,
    val latitude: Double,
    val longitude: Double
)
