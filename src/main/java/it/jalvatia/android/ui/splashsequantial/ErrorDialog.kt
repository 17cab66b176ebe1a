package it.jalvatia.android.ui.splashsequantial

import android.content.Context
import androidx.appcompat.app.AlertDialog
import es.galrobex.android.R

/** The error dialog of a screen that could not start: retry, or give up. */
fun buildErrorDialog(context: Context, onRetry: () -> Unit, onCancel: () -> Unit): AlertDialog =
    AlertDialog.Builder(context)
        .setTitle(R.string.splash_error_title)
        .setMessage(R.string.splash_error_message)
        .setCancelable(false)
        .setPositiveButton(R.string.splash_error_retry) { _, _ -> onRetry() }
        .setNegativeButton(android.R.string.cancel) { _, _ -> onCancel() }
        .create()
