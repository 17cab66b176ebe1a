/*
 * Defines a log destination with a Timber-style API. Each level method, and each log overload
 * taking a priority, passes its Android priority to prepareLog. prepareLog formats the message,
 * adds the throwable's stack trace and calls the abstract log with the tag from getTag. A subclass
 * implements only log, and may override getTag or any single level method.
 */
package com.melmerio.logstreamer.entity

import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter

/**
 * A destination of SFTimber's log lines (as Timber's Tree): every call ends in
 * log(priority, tag, message, t) with the message formatted and the throwable's stack appended.
 */
abstract class Tree {
    open fun v(message: String, vararg args: Any?) = prepareLog(Log.VERBOSE, null, message, *args)
    open fun v(t: Throwable) = prepareLog(Log.VERBOSE, t, null)
    open fun v(t: Throwable, message: String, vararg args: Any?) = prepareLog(Log.VERBOSE, t, message, *args)

    open fun d(message: String, vararg args: Any?) = prepareLog(Log.DEBUG, null, message, *args)
    open fun d(t: Throwable) = prepareLog(Log.DEBUG, t, null)
    open fun d(t: Throwable, message: String, vararg args: Any?) = prepareLog(Log.DEBUG, t, message, *args)

    open fun i(message: String, vararg args: Any?) = prepareLog(Log.INFO, null, message, *args)
    open fun i(t: Throwable) = prepareLog(Log.INFO, t, null)
    open fun i(t: Throwable, message: String, vararg args: Any?) = prepareLog(Log.INFO, t, message, *args)

    open fun w(message: String, vararg args: Any?) = prepareLog(Log.WARN, null, message, *args)
    open fun w(t: Throwable) = prepareLog(Log.WARN, t, null)
    open fun w(t: Throwable, message: String, vararg args: Any?) = prepareLog(Log.WARN, t, message, *args)

    open fun e(message: String, vararg args: Any?) = prepareLog(Log.ERROR, null, message, *args)
    open fun e(t: Throwable) = prepareLog(Log.ERROR, t, null)
    open fun e(t: Throwable, message: String, vararg args: Any?) = prepareLog(Log.ERROR, t, message, *args)

    open fun wtf(message: String, vararg args: Any?) = prepareLog(Log.ASSERT, null, message, *args)
    open fun wtf(t: Throwable) = prepareLog(Log.ASSERT, t, null)
    open fun wtf(t: Throwable, message: String, vararg args: Any?) = prepareLog(Log.ASSERT, t, message, *args)

    open fun log(priority: Int, message: String, vararg args: Any?) = prepareLog(priority, null, message, *args)
    open fun log(priority: Int, t: Throwable) = prepareLog(priority, t, null)
    open fun log(priority: Int, t: Throwable, message: String, vararg args: Any?) = prepareLog(priority, t, message, *args)

    /** The tag of the next line; null leaves it to the tree. */
    protected open fun getTag(): String? = null

    protected abstract fun log(priority: Int, tag: String?, message: String, t: Throwable?)

    private fun prepareLog(priority: Int, t: Throwable?, message: String?, vararg args: Any?) {
        // Formatting runs only when arguments were given, so ("id %d", 7) gives "id 7" while a
        // lone message with a literal % passes unchanged; the throwable-only overloads arrive with
        // a null message, which becomes empty.
        var text = if (message != null && args.isNotEmpty()) message.format(*args) else message ?: ""
        // The stack trace follows the text on its own line, or stands alone when the text is
        // empty.
        if (t != null) text = if (text.isEmpty()) stackTrace(t) else "$text\n${stackTrace(t)}"
        // getTag is asked on every line, so a subclass can return a different tag each time.
        log(priority, getTag(), text, t)
    }

    /**
     * use closes the PrintWriter once the trace is printed; the buffer starts at 256 chars and
     * grows as needed.
     */
    private fun stackTrace(t: Throwable): String =
        StringWriter(256).also { PrintWriter(it, false).use { pw -> t.printStackTrace(pw) } }.toString()
}
