package com.melretec.location.data.model.locationexception

import com.google.android.gms.common.api.ApiException

/** The device's location is off; apiException tells how it can be turned on. */
class GpsDisabledException(val apiException: ApiException) : Exception(apiException.message)

/** The app may not read the device's location. */
class GpsPermissionDeniedException : Exception("location permission denied")

/** The GPS fix is in another country than the one the user chose. */
class WrongCountryException(val countryCode: String?) : Exception("location in country $countryCode")
