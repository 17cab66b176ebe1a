package it.jalvatia.android.ui.preferredretailers

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.snackbar.Snackbar
import com.melretec.core.sftracker.ExitMethod
import es.galrobex.android.R

/** The messages after the user tapped the heart of a retailer. */
object PreferredRetailersMenu {

    fun showSnackbar(activity: Activity, message: String, root: View, source: ExitMethod) {
        Snackbar.make(root, message, Snackbar.LENGTH_LONG).show()
    }

    /** The error, with a button to try again (onRetry). */
    fun showErrorDialog(activity: Activity, message: String, onRetry: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(R.string.empty_state_button) { _, _ -> onRetry() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
