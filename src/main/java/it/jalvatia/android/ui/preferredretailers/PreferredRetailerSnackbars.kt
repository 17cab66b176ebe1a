/*
 * Activity shortcuts for preferred-retailer messages. The plain one delegates to
 * PreferredRetailersMenu. The error one shows a long snackbar whose action calls onRetry.
 */
package it.jalvatia.android.ui.preferredretailers

import android.app.Activity
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.melretec.core.sftracker.ExitMethod
import es.galrobex.android.R

fun Activity.showPreferredRetailerSnackbar(message: String, root: View, source: ExitMethod) =
    PreferredRetailersMenu.showSnackbar(this, message, root, source)

/** The error, with an action to try again. */
fun Activity.showPreferredRetailerErrorSnackbar(message: String, onRetry: () -> Unit) {
    // Anchored on the activity's content root, so no view has to be passed.
    Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
        .setAction(R.string.empty_state_button) { onRetry() }
        .show()
}
