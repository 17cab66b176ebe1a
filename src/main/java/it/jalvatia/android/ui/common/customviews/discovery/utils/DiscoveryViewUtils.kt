package it.jalvatia.android.ui.common.customviews.discovery.utils

import android.view.View

fun hide(view: View) {
    view.visibility = View.GONE
}

/** A tap on the discovery outside its button dismisses it. */
fun setDismissListener(view: View, onDismiss: () -> Unit) {
    view.visibility = View.VISIBLE
    view.setOnClickListener { onDismiss() }
}
