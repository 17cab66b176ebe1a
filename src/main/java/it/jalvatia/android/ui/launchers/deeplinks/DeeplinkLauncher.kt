/*
 * Turns a deep link into an Intent, hands it to the listener, and records Success or Failure in
 * resultType and resultMessage. start() does the work. A flyer link becomes a LandingFlyerActivity
 * intent. Any other link uses MainScreenIntentBuilder set to tabId and first loads the category
 * from the API on the IO dispatcher when the path has one. An exception leaves Failure, and the
 * listener gets the plain main screen intent instead.
 */
package it.jalvatia.android.ui.launchers.deeplinks

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.melretec.core.sftracker.ExitMethod
import com.melretec.sftracker.base.BaseTracker
import com.melretec.sftracker.base.TrackerEvent
import com.melretec.sftracker.dvc.session.identifiers.ExitMethodDeeplink
import es.galrobex.android.R
import it.jalvatia.android.category.contract.model.Category
import it.jalvatia.android.data.remote.ApiClient
import it.jalvatia.android.ui.mainscreen.MainScreenIntentBuilder
import it.jalvatia.android.ui.viewer.landingactivity.view.LandingFlyerActivity
import it.jalvatia.android.ui.viewer.shared.viewmodel.ViewerBaseData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Opens the main screen on the tab a link names (jalvatia://home, categories[/{id}],
 * preferredretailers, shoppinglist); a category link first reads its category from the server.
 * A flyer link (jalvatia://flyers/{id}?page=N) opens the flyer viewer at that page.
 */
class DeeplinkLauncher(
    private val context: Context,
    private val uri: Uri,
    private val source: ExitMethod?,
    private val listener: DeeplinkResultListener,
    private val tracker: BaseTracker,
    private val pushId: Long,
    private val tabId: Int
) {
    enum class ResultType { Nothing, Success, Failure }

    /**
     * Stays Nothing until start() has run.
     */
    var resultType = ResultType.Nothing
        private set
    var resultMessage = ""
        private set

    /**
     * The first path segment. For a flyer link this is the flyer id, which isLaunchable checks as
     * a number too.
     */
    private val categoryId: String? = uri.pathSegments.firstOrNull()

    val loadMessage: String = context.getString(R.string.deeplink_loading)
    val failureMessage: String = context.getString(R.string.deeplink_not_found)

    /** A category link needs a numeric id. */
    fun isLaunchable(): Boolean = categoryId == null || categoryId.toIntOrNull() != null

    /** The target is the main screen itself. */
    fun needsMainScreen() = false

    suspend fun start() {
        val builder = MainScreenIntentBuilder().context(context).defaults().tab(tabId).source(source ?: ExitMethodDeeplink)
        val intent: Intent? = runCatching {
            if (uri.host == FLYERS) return@runCatching viewerIntent(uri.pathSegments.first().toInt())
            if (categoryId != null) {
                // Only the request and the parsing run on Dispatchers.IO; the builder is changed
                // back on the caller's dispatcher.
                builder.category(withContext(Dispatchers.IO) { Category.from(ApiClient.get("categories/$categoryId").asJsonObject) })
            }
            builder.flags().build()
        }.onFailure {
            resultType = ResultType.Failure
            resultMessage = failureMessage
        }.getOrNull()
        if (intent != null) {
            resultType = ResultType.Success
            // A negative pushId is tracked as null, so -1 sends no push id.
            tracker.track(TrackerEvent("deeplink_opened", "uri" to uri, "source" to (source ?: ExitMethodDeeplink).name, "push_id" to pushId.takeIf { it >= 0 }))
        }
        // The listener always receives an intent, the plain main screen when resolution failed.
        listener.onDeeplinkResult(intent ?: MainScreenIntentBuilder().context(context).defaults().flags().build())
    }

    /**
     * The page is 1 when the query parameter is absent or not a number.
     */
    private fun viewerIntent(flyerId: Int): Intent = Intent(context, LandingFlyerActivity::class.java)
        .putExtra(
            LandingFlyerActivity.EXTRA_VIEWER_DATA,
            ViewerBaseData.ViewerBaseDataBuilder().setFlyerId(flyerId)
                .setPageOpen(uri.getQueryParameter("page")?.toIntOrNull() ?: 1)
                .setSource(source ?: ExitMethodDeeplink).build()
        )
        .putExtra(LandingFlyerActivity.EXTRA_PUSH_ID, pushId)

    companion object {
        const val FLYERS = "flyers"
    }
}
