/*
 * Gives the SDK one logging interface with four levels. The default methods reduce to log with a
 * level or to error, so LoggerImpl implements only those two and maps them onto SFTimber.
 */
package com.melmerio.engage

import com.melmerio.logstreamer.SFTimber

enum class LogLevel { DEBUG, INFO, WARN, ERROR }

/** Where the SDK reports an exception it does not rethrow. */
interface ErrorReporter {
    fun report(e: Throwable)
}

interface Logger {
    val errorReporter: ErrorReporter
    fun log(message: String, level: LogLevel)
    fun debug(message: String) = log(message, LogLevel.DEBUG)
    fun info(message: String) = log(message, LogLevel.INFO)
    fun warn(message: String) = log(message, LogLevel.WARN)
    fun logError(message: String) = log(message, LogLevel.ERROR)
    fun error(e: Throwable)
}

/** The SDK's logger: every line goes through the SDK's SFTimber forest. */
class LoggerImpl(private val timber: SFTimber) : Logger {
    /**
     * Reporting an exception only logs it through error; it is not sent anywhere else.
     */
    override val errorReporter = object : ErrorReporter {
        override fun report(e: Throwable) = error(e)
    }

    override fun log(message: String, level: LogLevel) = when (level) {
        LogLevel.DEBUG -> timber.d(message)
        LogLevel.INFO -> timber.i(message)
        LogLevel.WARN -> timber.w(message)
        LogLevel.ERROR -> timber.e(message)
    }

    /**
     * Falls back to toString when the exception has no message, so the log line is never null.
     */
    override fun error(e: Throwable) = timber.e(e, e.message ?: e.toString())
}
