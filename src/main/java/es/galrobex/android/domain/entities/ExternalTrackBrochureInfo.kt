/*
 * Immutable data holder pairing a Provider and an enabled flag with active event strings and field
 * values.
 */
package es.galrobex.android.domain.entities

data class ExternalTrackBrochureInfo(
    val activeEvents: List<String>,
    val enabled: Boolean,
    val fieldValueList: List<ExternalTrackFieldValue>,
    val provider: Provider
)
