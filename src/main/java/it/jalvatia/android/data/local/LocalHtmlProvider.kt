package it.jalvatia.android.data.local

import android.content.Context

/** Pages shipped with the app as raw resources. */
object LocalHtmlProvider {
    @JvmStatic
    fun load(context: Context, resId: Int): String? =
        runCatching { context.resources.openRawResource(resId).bufferedReader().use { it.readText() } }.getOrNull()
}
