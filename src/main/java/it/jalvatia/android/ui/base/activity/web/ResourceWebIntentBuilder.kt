package it.jalvatia.android.ui.base.activity.web

import android.content.Context
import android.content.Intent
import com.melretec.core.sftracker.ExitMethod

/**
 * Opens a page shipped with the app (a raw HTML resource) in the program's web page under a title:
 * `context(c).identifier(source).resource(R.raw.x).title(R.string.y).configure().intent()`.
 */
class ResourceWebIntentBuilder : UrlWebIntentBuilder() {
    private var resource: Int = -1
    private var title: Int = -1

    override fun context(context: Context) = apply { super.context(context) }
    override fun identifier(identifier: ExitMethod) = apply { super.identifier(identifier) }
    fun resource(htmlResId: Int) = apply { this.resource = htmlResId }
    fun title(titleResId: Int) = apply { this.title = titleResId }

    override fun intent(): Intent = super.intent()
        .putExtra(BaseWebViewActivity.EXTRA_HTML, resource)
        .putExtra(BaseWebViewActivity.EXTRA_TITLE, title)
}
