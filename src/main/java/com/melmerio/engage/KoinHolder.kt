package com.melmerio.engage

import org.koin.core.Koin

/** The SDK's own Koin container, apart from the host app's. SdkBootstrap.initialize fills it. */
object KoinHolder {
    @Volatile
    internal lateinit var koin: Koin

    @JvmStatic
    fun getKoin(): Koin = koin
}
