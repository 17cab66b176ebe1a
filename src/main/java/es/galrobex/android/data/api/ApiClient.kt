/*
 * Builds the HTTP and Retrofit clients for the REST API. Each read of client creates a new
 * OkHttpClient. Its interceptor may send requests to a debug API server instead of their own host.
 * Each read of api builds a new Retrofit service, and its base URL comes from the "main_prefs"
 * preferences or falls back to the built-in default. changeBaseUrl writes that preference, so the
 * new URL only applies to services built by later reads of api.
 */
package es.galrobex.android.data.api

import android.content.Context
import es.galrobex.android.presentation.utils.DebugOptions
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient : KoinComponent {

    /**
     * Koin resolves this lazily. A Context must be registered before client or api is first read.
     */
    private val context: Context by inject()

    private const val BASE_URL = "https://mobile.deals.example/"
    private const val EXTRA_BASE_URL = "base_url"

    val client: OkHttpClient
        @JvmStatic get() = OkHttpClient.Builder().addInterceptor { chain ->
            // An API server chosen in the debug options also answers for the other hosts the API
            // names (tracking, login, banner), under /_host/<host>/<path>.
            val apiServer = context.getSharedPreferences(DebugOptions.PREFERENCES, Context.MODE_PRIVATE)
                    .getString(DebugOptions.PREF_API, null)?.toHttpUrlOrNull()
            val url = chain.request().url
            // The debug preference is read again on every request. A request for host H with path
            // /p and query q becomes the debug server's URL followed by /_host/H/p?q. substring(1)
            // drops the leading slash of the encoded path. Requests already addressed to the debug
            // host pass through unchanged.
            chain.proceed(if (apiServer == null || url.host == apiServer.host) chain.request() else
                chain.request().newBuilder().url(apiServer.newBuilder().addPathSegment("_host").addPathSegment(url.host)
                        .addEncodedPathSegments(url.encodedPath.substring(1)).encodedQuery(url.encodedQuery).build()).build())
        }.build()

    // The base URL is read from preferences so it can be changed at runtime via changeBaseUrl
    val api: ApiService
        @JvmStatic get() {
            return Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(getBaseUrlFromPreferences()!!)
                    .client(client).build().create<ApiService>(ApiService::class.java)
        }

    @JvmStatic
    fun changeBaseUrl(newBaseUrl: String) {
        saveBaseUrlInPreferences(newBaseUrl)
    }

    @JvmStatic
    private fun saveBaseUrlInPreferences(baseUrl: String) {
        val sharedPreferences = context.getSharedPreferences ("main_prefs", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString(EXTRA_BASE_URL, baseUrl)
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // read of api already sees the new URL.
        editor.apply()
    }

    @JvmStatic
    private fun getBaseUrlFromPreferences() : String? {
        return context.getSharedPreferences ("main_prefs", Context.MODE_PRIVATE)
                .getString(EXTRA_BASE_URL, BASE_URL)
    }

}
