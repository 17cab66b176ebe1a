package it.jalvatia.android.utils.ui

import android.content.Context

/** Height of the system status bar, 0 when the system does not say. */
fun getStatusBarHeight(context: Context): Int {
    val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
}
