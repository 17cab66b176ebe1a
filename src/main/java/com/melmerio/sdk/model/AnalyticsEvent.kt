/*
 * Describes an event by its name and an untyped map of parameters.
 */
package com.melmerio.sdk.model

internal interface AnalyticsEvent {

    val name: String

    val params: Map<*,*>
}
