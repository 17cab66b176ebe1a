package it.jalvatia.android.utils.location

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import es.galrobex.android.R

/** Tells the user the position could not be found, offering to try again. */
class LocationErrorDialog(private val activity: Activity) {
    private var onRetry: (() -> Unit)? = null

    fun setOnRetryListener(listener: () -> Unit) {
        onRetry = listener
    }

    fun show() {
        AlertDialog.Builder(activity)
            .setMessage(R.string.message_error_gps_location_error)
            .setPositiveButton(R.string.location_settings_retry) { _, _ -> onRetry?.invoke() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
