/*
 * Fans each log call out to every planted tree in planting order; until one is planted, calls do
 * nothing.
 */
package com.melmerio.logstreamer

import com.melmerio.logstreamer.entity.Tree
import java.util.concurrent.CopyOnWriteArrayList

/** The Melmerio SDKs' logger: like Timber, each line goes to every planted tree. */
class SFTimber {
    /**
     * Copy-on-write lets plant run while another thread logs, each log call iterating over a
     * snapshot of the trees.
     */
    private val forest = CopyOnWriteArrayList<Tree>()

    fun plant(tree: Tree) {
        forest.add(tree)
    }

    fun d(message: String, vararg args: Any?) = forest.forEach { it.d(message, *args) }
    fun i(message: String, vararg args: Any?) = forest.forEach { it.i(message, *args) }
    fun w(message: String, vararg args: Any?) = forest.forEach { it.w(message, *args) }
    fun e(message: String, vararg args: Any?) = forest.forEach { it.e(message, *args) }
    fun e(t: Throwable) = forest.forEach { it.e(t) }
    fun e(t: Throwable, message: String, vararg args: Any?) = forest.forEach { it.e(t, message, *args) }
}
