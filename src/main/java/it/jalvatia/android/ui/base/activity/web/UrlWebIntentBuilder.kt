package it.jalvatia.android.ui.base.activity.web

import android.content.Context
import android.content.Intent
import com.melretec.core.sftracker.ExitMethod

/**
 * Opens an address in the program's web page (DCWebViewActivity unless activity names another),
 * with the screen it was opened from as the page's source:
 * `context(c).identifier(source).url(u).configure().intent()`.
 */
open class UrlWebIntentBuilder {
    protected lateinit var context: Context
    private var identifier: ExitMethod? = null
    private var activity: Class<out BaseWebViewActivity> = DCWebViewActivity::class.java
    private var url: String? = null

    open fun context(context: Context): UrlWebIntentBuilder = apply { this.context = context }
    open fun identifier(identifier: ExitMethod): UrlWebIntentBuilder = apply { this.identifier = identifier }
    fun activity(activity: Class<out BaseWebViewActivity>) = apply { this.activity = activity }
    fun url(url: String?) = apply { this.url = url }

    fun configure() = this

    open fun intent(): Intent = Intent(context, activity)
        .putExtra("BaseSessionActivity.extraSource", identifier)
        .apply { url?.let { putExtra(BaseWebViewActivity.EXTRA_URL, it) } }
}
