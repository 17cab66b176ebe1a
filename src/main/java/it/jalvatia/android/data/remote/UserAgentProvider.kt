package it.jalvatia.android.data.remote

import com.melretec.networking.ApiOrchestrator
import it.jalvatia.android.BuildConfig
import it.jalvatia.android.utils.location.ClientInfo
import it.jalvatia.android.utils.location.LocationPositionFactory

/** The user agent the program's own web pages get: app version, installation, country and position. */
class UserAgentProvider private constructor() {

    fun userAgentFor(info: ClientInfo): String {
        val position = info.location?.let { "; ll=${it.latitude},${it.longitude}" } ?: ""
        return "Jalvatia/${BuildConfig.VERSION_NAME} (Android; cid=${info.installId}; cc=${info.country}$position)"
    }

    /** The user agent of this client now. */
    fun getUserAgent(): String? = LocationPositionFactory.create().clientInfo()?.let { userAgentFor(it) }

    companion object {
        private val instance = UserAgentProvider()

        @JvmStatic
        fun get() = instance

        /** The program's clients of the platform's networking library, on the program's server. */
        fun apiOrchestrator() = ApiOrchestrator { path -> ApiClient.countryUrl(path) }
    }
}
