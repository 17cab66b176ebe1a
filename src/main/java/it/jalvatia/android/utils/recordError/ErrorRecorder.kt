package it.jalvatia.android.utils.recordError

import timber.log.Timber

/** An error worth recording, with what it was about. */
interface ErrorReport {
    val message: String
    val cause: Throwable?
}

class ErrorRecorder {
    fun record(report: ErrorReport) {
        Timber.e(report.cause, report.message)
    }
}
