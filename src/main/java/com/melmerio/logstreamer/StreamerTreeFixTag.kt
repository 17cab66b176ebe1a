/*
 * A StreamerTree whose getTag returns the fixed tag supplied at construction, keeping the same
 * broadcast behaviour.
 */
package com.melmerio.logstreamer

import android.content.Context
import com.melmerio.logstreamer.di.implementation.StreamerTree

internal class StreamerTreeFixTag(
    context: Context,
    private val fixTag: String,
) : StreamerTree(context) {
    override fun getTag(): String {
        return fixTag
    }
}
