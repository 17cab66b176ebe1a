package com.melmerio.sdk.advertising

/** Told how an advertising request ended. */
interface LoadingAdvertisingListener {
    fun onAdvertisingFailed(error: Throwable)
}
