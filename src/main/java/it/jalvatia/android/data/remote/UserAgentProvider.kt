package it.jalvatia.android.data.remote

import com.melretec.networking.ApiOrchestrator

/** The program's clients of the platform's networking library, on the program's server. */
object UserAgentProvider {
    fun apiOrchestrator() = ApiOrchestrator { path -> ApiClient.countryUrl(path) }
}
