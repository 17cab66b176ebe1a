package com.melmerio.engage

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/** Holds the application the SDK runs in and the SDK's own preferences file. */
object SdkBootstrap {
    @Volatile
    private var application: Application? = null

    @JvmStatic
    fun prepare(application: Application) {
        this.application = application
    }

    internal fun preferences(): SharedPreferences =
        checkNotNull(application) { "SdkBootstrap.prepare not called" }.getSharedPreferences("melmerio_engage", Context.MODE_PRIVATE)
}
