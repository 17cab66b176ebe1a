package it.jalvatia.android.utils.ext

import android.content.res.Resources
import android.net.Uri
import es.galrobex.android.R
import it.jalvatia.android.data.remote.ApiClient

object UrlExtensions {
    /** The program's own pages (on its server's host, or the configured one) get the app's user agent. */
    @JvmStatic
    fun needsUserAgent(url: String, resources: Resources): Boolean {
        val host = Uri.parse(url).host ?: return false
        return host == Uri.parse(ApiClient.baseUrl()).host || host == Uri.parse(resources.getString(R.string.jalvatia_api_url)).host
    }
}
