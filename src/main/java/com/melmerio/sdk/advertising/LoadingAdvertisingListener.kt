package com.melmerio.sdk.advertising

/** Told how an advertising request ended. */
interface LoadingAdvertisingListener {
    fun onAdvertisingLoaded(advertisement: Advertisement)
    fun onAdvertisingFailed(error: Throwable)
}
