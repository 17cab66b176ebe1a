package it.jalvatia.android.data.remote

import android.net.Uri
import es.galrobex.android.R
import it.jalvatia.android.DCApplication

/** Deep links are the app's scheme (R.string.base_uri_scheme) or Facebook's (R.string.facebook_uri_scheme) with a host. */
object UriUtils {
    private fun string(id: Int) = DCApplication.getInstance().getString(id)

    @JvmStatic
    fun hasScheme(uri: Uri, scheme: String): Boolean = uri.scheme.equals(scheme, ignoreCase = true)

    @JvmStatic
    fun isDeeplink(uri: Uri): Boolean =
        (hasScheme(uri, string(R.string.base_uri_scheme)) || hasScheme(uri, string(R.string.facebook_uri_scheme))) && !uri.host.isNullOrEmpty()

    /** The same link under the app's scheme. */
    @JvmStatic
    fun toBaseUri(uri: Uri): Uri = uri.buildUpon().scheme(string(R.string.base_uri_scheme)).build()
}
