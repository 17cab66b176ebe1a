package es.galrobex.android.data.helper

import com.google.firebase.perf.network.FirebasePerfOkHttpClient

import es.galrobex.android.domain.exceptions.HttpException
import es.galrobex.android.presentation.utils.ConfigurationUtil
import es.galrobex.android.presentation.utils.LogUtil

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 *
 * Class helper for OkHttp related operations
 */
object WebHelper {
    /**
     * Constants
     */
    const val TAG = "WebHelper"
    private const val USER_AGENT = "User-Agent"
    val JSON: MediaType? = "application/json; charset=utf-8".toMediaType()

    /**
     * Timeout in milliseconds for the call, the connection and the reads
     */
    private const val TIMEOUT: Long = 5000

    /**
     * callTimeout bounds the whole call until the body is read. The write step has no timeout of
     * its own here, so the 5000 ms call limit is what caps it.
     */
    private fun createOkHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .callTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
            .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS).build()
    }

    /**
     * Generates the request to be included in OkHttp operation
     *
     * @param url HTTP request URL
     */
    @JvmStatic
    fun createRequest(url: String): Request {
        // OkHttp only adds its default User-Agent when none is set, so this value replaces it.
        return Request.Builder().url(url)
                .addHeader(USER_AGENT, ConfigurationUtil.getCustomUserAgent()).build()
    }

    /**
     * Creates the request type DELETE based on a server endpoint
     *
     * @param url HTTP request URL
     */
    @JvmStatic
    fun createDeleteRequest(url: String): Request {
        return Request.Builder().url(url).delete()
                .addHeader(USER_AGENT, ConfigurationUtil.getCustomUserAgent()).build()
    }

    /**
     * Creates the request type POST based on a url and a body detail
     *
     * @param url  HTTP request URL
     * @param body JSON string to be sent in POST body
     */
    @JvmStatic
    fun createPostRequest(url: String, body: String): Request {
        return Request.Builder().url(url).post(body.toRequestBody(JSON))
                .addHeader(USER_AGENT, ConfigurationUtil.getCustomUserAgent()).build()
    }

    /**
     * Retrieves a GET/HTTP response
     *
     * @param url HTTP request URL
     * @return Full response as String type
     */
    @JvmStatic
    @Throws(HttpException::class)
    fun getHttp(url: String): String {
        LogUtil.apiCall("WebHelper getHttp:\n$url")
        val stringBuilder = StringBuilder()
        var stream: InputStream? = null
        try {
            val response = FirebasePerfOkHttpClient.execute(createOkHttpClient().newCall(createRequest(url)))
            // A non-2xx status throws HttpException inside this block, and the catch below passes
            // it on to the caller.
            response.use { response ->
                if (response.isSuccessful) {
                    val contentEncoding = response.header("Content-Encoding")
                    // OkHttp removes Content-Encoding when it has already unzipped the body
                    // itself, so this branch only decodes bodies that still arrive
                    // gzip-compressed.
                    stream = if (contentEncoding != null && contentEncoding.equals("gzip", ignoreCase = true)) {
                        if (response.body != null) GZIPInputStream(response.body!!.byteStream()) else null
                    } else {
                        if (response.body != null) response.body!!.byteStream() else null
                    }
                    if (stream != null) {
                        // Each line gets a "\n" appended, so CRLF becomes LF and any non-empty
                        // result ends with a newline: body "a\r\nb" gives "a\nb\n".
                        BufferedReader(InputStreamReader(stream!!)).forEachLine { line ->
                            stringBuilder.append(line + "\n")
                        }
                    }
                } else throw HttpException()
            }
        } catch (e: HttpException) {
            throw e
        } catch (e: IOException) {
            throw HttpException(e, 0, "IO Stream related error")
        } catch (e: Exception) {
            // any other failure leaves the result as read so far
        } finally {
            try {
                // Errors while closing are ignored so they cannot replace the text already read.
                stream?.close()
            } catch (e: IOException) {
            }
        }
        return stringBuilder.toString()
    }

    /**
     * Makes a GET/HTTP and returns the value in JSON object format
     *
     * @param url HTTP request URL
     * @return JSONObject with full content returned by the server
     */
    @JvmStatic
    @Throws(HttpException::class)
    fun getHttpJson(url: String): JSONObject? {
        val response = getHttp(url)
        LogUtil.userLocation("Request: $url\nResponse:\n$response")
        return try {
            // A failed request throws HttpException before this point, so null means the body is
            // not valid JSON.
            JSONObject(response)
        } catch (e: JSONException) {
            null
        }
    }

    /**
     * Makes a GET/HTTP and returns the value in JSON Array format
     *
     * @param url HTTP request URL
     * @return JSONArray with full content returned by the server
     */
    @JvmStatic
    @Throws(HttpException::class)
    fun getHttpJsonArray(url: String): JSONArray {
        return try {
            // A parse failure, including an empty body, is reported as HttpException instead of
            // returning an array.
            JSONArray(getHttp(url))
        } catch (e: JSONException) {
            throw HttpException()
        }
    }

    /**
     * Sends the DELETE HTTP request
     *
     * @param url HTTP request URL
     * @return true if the server answered successfully
     */
    @JvmStatic
    @Throws(HttpException::class)
    fun sendDeleteRequest(url: String): Boolean {
        // Like String.trim, this strips spaces and every control character up to U+0020 from both
        // ends.
        val trimmedUrl = url.trim { it <= ' ' }
        return try {
            val request = createDeleteRequest(trimmedUrl)
            // The return inside use exits the function, and use closes the response first.
            FirebasePerfOkHttpClient.execute(createOkHttpClient().newCall(request)).use { response -> return response.isSuccessful
            }
        } catch (ex: IOException) {
            throw HttpException(ex, 0, "IO Stream related error")
        } catch (ex: IllegalArgumentException) {
            // Request.Builder.url throws IllegalArgumentException for a malformed URL. Code 0
            // marks that no response was received.
            throw HttpException(ex, 0, "URI is invalid")
        }
    }

    /**
     * Sends the POST HTTP request
     *
     * @param url HTTP request URL
     * @return true if the server answered successfully
     */
    @JvmStatic
    @Throws(HttpException::class)
    fun sendPostRequest(url: String): Boolean {
        LogUtil.apiCall("sendPostRequest + \n" + url)
        return try {
            val okHttpClient = createOkHttpClient()
            var trimmedUrl = url
            // removing leading and trailing whitespace from the string
            trimmedUrl = trimmedUrl.trim { it <= ' ' }
            // The POST always carries an empty JSON object as its body.
            val request = createPostRequest(trimmedUrl, "{}")
            FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request)).use { response -> return response.isSuccessful
            }
        } catch (ex: IOException) {
            throw HttpException(ex, 0, "IO Stream related error")
        } catch (ex: IllegalArgumentException) {
            throw HttpException(ex, 0, "URI is invalid")
        }
    }

    /**
     * Send HTTP request and returns true of false in relation to server result
     *
     * @param url HTTP request URL
     * @return response received by the server in boolean type
     */
    @JvmStatic
    @Throws(HttpException::class)
    fun sendRequest(url: String): Boolean {
        LogUtil.apiCall("WebHelper sendRequest:\n$url")
        return try {
            // removing leading and trailing whitespace from the string
            val trimmedUrl = url.trim { it <= ' ' }
            val request = createRequest(trimmedUrl)
            // isSuccessful means a status from 200 to 299.
            FirebasePerfOkHttpClient.execute(createOkHttpClient().newCall(request)).use { it.isSuccessful }
        } catch (ex: IOException) {
            throw HttpException(ex, 0, "IO Stream related error")
        } catch (ex: IllegalArgumentException) {
            throw HttpException(ex, 0, "URI is invalid")
        }
    }

    /**
     * URL-encodes a String using the UTF-8 encoding
     *
     * @param string String
     * @return Encoded String, or an empty String if the encoding is unsupported
     */
    @JvmStatic
    fun encode(string: String): String {
        return try {
            // Form encoding turns spaces into "+": "a b&c" becomes "a+b%26c". UTF-8 is a charset
            // every JVM must support.
            return URLEncoder.encode(string, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            ""
        }
    }
}
