package it.jalvatia.android.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.text.NumberFormat

/** Distances as the screens show them, and the keyboard helpers of the screens. */
object DistanceFormatter {
    val instance get() = this

    /** Kilometres with at most one decimal, in the device's language. */
    @JvmStatic
    fun format(km: Double): String = NumberFormat.getInstance().apply { maximumFractionDigits = 1 }.format(km)

    fun formatDistance(km: Double): String = "${format(km)} km"

    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: View(activity)
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun showKeyboard(view: View) {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
