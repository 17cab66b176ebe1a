package com.melretec.location.position

import com.melretec.location.data.model.UserLocation
import com.melretec.location.data.model.mapsgeolocation.Prediction

/** Where the user is: the last known place, a place the user chose, or a fix from the device's GPS. */
interface PositionManager {
    fun getLastLocation(): UserLocation?
    fun isGpsEnabled(): Boolean
    /** One GPS fix, named by the server; fails with the location exceptions. */
    suspend fun requestGpsLocation(): Result<UserLocation>
    suspend fun setManualLocation(prediction: Prediction)
}
