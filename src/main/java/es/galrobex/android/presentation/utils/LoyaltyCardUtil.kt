/*
 * Hands out a rotating counter and maps it to a color resource, so successive callers get cycling
 * colors.
 */
package es.galrobex.android.presentation.utils

import es.galrobex.android.R

object LoyaltyCardUtil {

    private var iterator = 0;

    /**
     * Cycles through 1, 2, 3, 0 on successive calls
     */
    @JvmStatic
    fun getRandom(): Int {
        iterator = (iterator + 1) % 4
        return iterator
    }

    @JvmStatic
    fun getRandomColor(random: Int): Int {
        // Any value other than 1, 2 or 3, including the counter's 0, gives the primary color.
        return when(random) {
            1 -> R.color.green_dark
            2 -> R.color.yellow
            3 -> R.color.red
            else -> R.color.primary
        }
    }

}
