/*
 * Gives Java a static null-or-empty test for Strings.
 */
package com.melretec.core

object StringUtils {
    @JvmStatic
    fun isNullOrEmpty(text: String?): Boolean = text.isNullOrEmpty()
}
