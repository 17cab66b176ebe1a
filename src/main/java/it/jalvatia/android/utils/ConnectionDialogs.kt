/*
 * Shows the offline message in an alert at once. Its only button has no listener, so it just
 * closes the dialog.
 */
package it.jalvatia.android.utils

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import es.galrobex.android.R

object ConnectionDialogs {
    /** Tells the user the device is offline. */
    @JvmStatic
    fun showNoConnection(activity: Activity) {
        AlertDialog.Builder(activity)
            .setMessage(R.string.no_connection_message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
