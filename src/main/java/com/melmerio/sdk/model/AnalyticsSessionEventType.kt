/*
 * Pairs the session start and end with their tracking event names.
 */
package com.melmerio.sdk.model

enum class AnalyticsSessionEventType(val eventName: String) {
    SESSION_START("session_start"),
    SESSION_END("session_end"),
}
