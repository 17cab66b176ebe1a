/*
 * Reads a dimension resource as whole pixels through the application's resources.
 */
package it.jalvatia.android.utils

import it.jalvatia.android.DCApplication

object DimensionUtils {
    @JvmStatic
    fun getDimensionPixelSize(resId: Int): Int = DCApplication.getInstance().resources.getDimensionPixelSize(resId)
}
