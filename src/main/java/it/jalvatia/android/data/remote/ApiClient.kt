/*
 * Sends JSON requests to the program's server for the current country and parses each successful
 * reply into a Gson tree. get, put and post build their request on countryUrl, and all three go
 * through call. call runs the request on the calling thread and throws IOException on a non-2xx
 * status.
 */
package it.jalvatia.android.data.remote

import android.content.Context
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import es.galrobex.android.R
import it.jalvatia.android.DCApplication
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The program's server. Its address is the app's debug setting debug_options/api_url when set,
 * else R.string.jalvatia_api_url; paths are per country (/{country}/jv/v1/...).
 */
object ApiClient {
    /**
     * One client is shared by every request.
     */
    private val http = OkHttpClient()
    private val JSON = "application/json; charset=utf-8".toMediaType()

    fun baseUrl(context: Context = DCApplication.getInstance()): String =
        context.getSharedPreferences("debug_options", Context.MODE_PRIVATE).getString("api_url", null)
            ?: context.getString(R.string.jalvatia_api_url)

    /**
     * Example: base B, country code it and path flyers give B/it/jv/v1/flyers.
     */
    fun countryUrl(path: String): String = "${baseUrl()}/${DCApplication.getInstance().country().code}/jv/v1/$path"

    @Throws(IOException::class)
    fun get(path: String): JsonElement = call(Request.Builder().url(countryUrl(path)).build())

    @Throws(IOException::class)
    fun put(path: String, body: JsonElement): JsonElement =
        call(Request.Builder().url(countryUrl(path)).put(body.toString().toRequestBody(JSON)).build())

    @Throws(IOException::class)
    fun post(path: String, body: JsonElement): JsonElement =
        call(Request.Builder().url(countryUrl(path)).post(body.toString().toRequestBody(JSON)).build())

    /**
     * execute blocks, so callers must stay off the main thread. use closes the response on every
     * path, including the throw below.
     */
    private fun call(request: Request): JsonElement = http.newCall(request).execute().use { response ->
        if (!response.isSuccessful) throw IOException("${request.method} ${request.url}: ${response.code}")
        // The whole body is read into a string before parsing. A body that is not JSON makes the
        // parser throw a Gson syntax exception rather than IOException.
        JsonParser.parseString(response.body!!.string())
    }
}
