package it.jalvatia.android.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.util.Locale
import kotlin.math.roundToInt

/** Keyboard helpers of the screens, and distances as the user reads them. */
object DistanceFormatter {
    val instance get() = this

    /** "350 m" under a kilometre, else "2,4 km" in the user's locale. */
    fun formatDistance(km: Double): String =
        if (km < 1) "${(km * 1000).roundToInt()} m" else String.format(Locale.getDefault(), "%.1f km", km)

    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: View(activity)
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }
}
