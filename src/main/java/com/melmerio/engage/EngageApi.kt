package com.melmerio.engage

import android.content.Context
import com.melmerio.sdk.R
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** An answer of the Engage servers: its HTTP code and body. */
class ApiResponse(val code: Int, val body: String) {
    val isSuccessful get() = code in 200..299
}

/**
 * The Engage servers (configuration, installation, heartbeat, advertising, StreamFully). Their
 * address is the host app's debug setting debug_options/api_url when set, else
 * R.string.melmerio_engage_base_url.
 */
class EngageApi(private val context: Context) {
    private val http = OkHttpClient()

    fun baseUrl(): String =
        context.getSharedPreferences("debug_options", Context.MODE_PRIVATE).getString("api_url", null)
            ?: context.getString(R.string.melmerio_engage_base_url)

    private fun url(path: String) = if (path.startsWith("http")) path else "${baseUrl()}/$path"

    @Throws(IOException::class)
    fun get(path: String): ApiResponse = call(Request.Builder().url(url(path)).build())

    @Throws(IOException::class)
    fun post(path: String, json: String): ApiResponse =
        call(Request.Builder().url(url(path)).post(json.toRequestBody(JSON)).build())

    @Throws(IOException::class)
    fun put(path: String, json: String): ApiResponse =
        call(Request.Builder().url(url(path)).put(json.toRequestBody(JSON)).build())

    private fun call(request: Request) = http.newCall(request).execute().use { ApiResponse(it.code, it.body?.string() ?: "") }

    private companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
