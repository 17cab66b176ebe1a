/*
 * Maps a deep link host to the bottom bar item id it opens and builds a DeeplinkLauncher with that
 * id. The flyers host gets a tab id of 0. An unknown host makes create return null, matching
 * canHandle returning false.
 */
package it.jalvatia.android.ui.launchers.deeplinks

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.melretec.core.sftracker.ExitMethod
import com.melretec.sftracker.base.BaseTracker
import es.galrobex.android.R

/** Which tab of the main screen each deep link host opens; jalvatia://flyers/{id} opens the flyer viewer. */
object DeeplinkFactory {
    private val tabs = mapOf(
        "home" to R.id.bottom_bar_highlight,
        "categories" to R.id.bottom_bar_categories,
        "preferredretailers" to R.id.bottom_bar_preferred_retailers,
        "shoppinglist" to R.id.bottom_bar_shoppinglist
    )

    @JvmStatic
    fun canHandle(uri: Uri, tracker: BaseTracker): Boolean = uri.host in tabs || uri.host == DeeplinkLauncher.FLYERS

    /**
     * host is passed as both the launcher's Context and its result listener, hence the two bounds
     * on T.
     */
    @JvmStatic
    fun <T> create(uri: Uri, source: ExitMethod?, extras: Bundle?, host: T, tracker: BaseTracker, pushId: Long): DeeplinkLauncher?
        where T : Context, T : DeeplinkResultListener =
        (if (uri.host == DeeplinkLauncher.FLYERS) 0 else tabs[uri.host])?.let { DeeplinkLauncher(host, uri, source, host, tracker, pushId, it) }
}
