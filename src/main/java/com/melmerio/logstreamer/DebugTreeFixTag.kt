/*
 * Overrides getTag so that this LogTree returns the fixed tag passed to its constructor.
 */
package com.melmerio.logstreamer

import com.melmerio.logstreamer.di.implementation.LogTree

internal class DebugTreeFixTag(private val fixTag: String) : LogTree() {
    override fun getTag(): String {
        return fixTag
    }
}
