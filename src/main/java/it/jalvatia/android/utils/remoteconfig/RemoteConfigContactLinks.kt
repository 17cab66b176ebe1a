package it.jalvatia.android.utils.remoteconfig

import it.jalvatia.android.DCApplication
import it.jalvatia.android.data.remote.ApiClient

/** Where the terms of use and the report form of the user's country are served. */
data class RemoteConfigContactLinks(val termsUrl: String, val reportUrl: String) {
    companion object {
        fun current(): RemoteConfigContactLinks {
            val pages = "${ApiClient.baseUrl()}/${DCApplication.getInstance().country().code}/page"
            return RemoteConfigContactLinks("$pages/terms", "$pages/report")
        }
    }
}
