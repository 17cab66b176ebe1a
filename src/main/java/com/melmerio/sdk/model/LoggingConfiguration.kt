package com.melmerio.sdk.model

/** Which of the SDK's log lines the configuration asks for. */
internal data class LoggingConfiguration(
    val isErrorEnabled: Boolean,
    val isWarningEnabled: Boolean,
    val isMethodCallEnabled: Boolean,
)
