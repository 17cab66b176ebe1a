package it.jalvatia.android.viewer.feature.router

import android.app.Activity
import com.melretec.core.sftracker.ExitMethod
import es.galrobex.android.R
import it.jalvatia.android.utils.intent.DeepLinkLauncher
import it.jalvatia.android.viewer.contract.model.flyer.Flyer
import it.jalvatia.android.viewer.contract.model.flyergib.FlyerGib

/** Opens a flyer at a page through the app's flyer link (jalvatia://flyers/{id}?page=N). */
class ViewerRouter(private val activity: Activity) {

    /**
     * The link carries the page stored in the gib.
     */
    fun launchViewerAndWait(gib: FlyerGib, source: ExitMethod) = open(gib.flyerId, gib.page, source)

    /**
     * Always opens the flyer at page 1.
     */
    fun launchViewer(activity: Activity, flyer: Flyer, source: ExitMethod) = open(flyer.id, 1, source)

    private fun open(flyerId: Int, page: Int, source: ExitMethod) {
        val scheme = activity.getString(R.string.base_uri_scheme)
        DeepLinkLauncher.launch(activity, "$scheme://flyers/$flyerId?page=$page", source)
    }
}
