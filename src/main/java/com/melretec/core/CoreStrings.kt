/*
 * Offers Java a static test for text that is null or empty.
 */
package com.melretec.core

object CoreStrings {
    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()
}
