/*
 * Gives Java a static check that a CharSequence is null or of length 0.
 */
package com.melretec.core

object CharSequenceUtils {
    @JvmStatic
    fun isNullOrEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()
}
