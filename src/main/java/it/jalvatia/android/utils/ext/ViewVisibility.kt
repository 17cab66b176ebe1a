/*
 * Visibility switches and a long toast with the generic error text; both error functions show the
 * same toast.
 */
package it.jalvatia.android.utils.ext

import android.app.Activity
import android.view.View
import android.widget.Toast
import es.galrobex.android.R

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * GONE, so the hidden view takes no space.
 */
fun View.hide() {
    visibility = View.GONE
}

/** Tells the user the screen could not open. */
fun handleActivityError(activity: Activity) {
    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_LONG).show()
}

fun showGenericError(activity: Activity) {
    Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_LONG).show()
}
