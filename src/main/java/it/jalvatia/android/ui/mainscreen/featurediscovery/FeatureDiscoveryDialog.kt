/*
 * Holds one question's content and launches FeatureDiscoveryActivity with it; the answer comes
 * back through the launcher's own callback. Unlike FeatureDiscovery, it passes a message string
 * rather than a resource id, adds the identifier's name as the source, and sets no result key.
 */
package it.jalvatia.android.ui.mainscreen.featurediscovery

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.melretec.sftracker.base.session.SessionIdentifier

/** A question shown by FeatureDiscoveryActivity (artwork, message, two answers); RESULT_OK is the positive one. */
class FeatureDiscoveryDialog(
    private val artworkRes: Int,
    private val positiveRes: Int,
    private val negativeRes: Int,
    private val message: String,
    private val identifier: SessionIdentifier
) {
    /**
     * Nothing checks whether the question was shown before, so each call launches it again.
     */
    fun show(activity: Activity, launcher: ActivityResultLauncher<Intent>) {
        launcher.launch(
            Intent(activity, FeatureDiscoveryActivity::class.java)
                .putExtra(FeatureDiscoveryActivity.EXTRA_SOURCE, identifier.name)
                .putExtra(FeatureDiscoveryActivity.EXTRA_ARTWORK_RES, artworkRes)
                .putExtra(FeatureDiscoveryActivity.EXTRA_MESSAGE_STRING, message)
                .putExtra(FeatureDiscoveryActivity.EXTRA_POSITIVE_RES, positiveRes)
                .putExtra(FeatureDiscoveryActivity.EXTRA_NEGATIVE_RES, negativeRes)
        )
    }
}
