package com.melmerio.engage

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import org.koin.dsl.koinApplication
import sdk.SdkInitializer

/**
 * Holds the application the SDK runs in, the SDK's own preferences file and its Koin container
 * (KoinHolder). Every entry point (Engage, workers, receivers, activities) calls initialize first;
 * later calls for the same application do nothing.
 */
object SdkBootstrap {
    @Volatile
    internal var application: Application? = null
        private set

    @JvmStatic
    @Synchronized
    fun initialize(context: Context) {
        val app = context.applicationContext as Application
        if (application === app) return
        application = app
        SdkInitializer.initialize(app)
        KoinHolder.koin = koinApplication { modules(engageModule(app)) }.koin
    }

    internal fun preferences(): SharedPreferences =
        checkNotNull(application) { "SdkBootstrap.initialize not called" }.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    internal const val PREFERENCES = "melmerio_engage"
}
