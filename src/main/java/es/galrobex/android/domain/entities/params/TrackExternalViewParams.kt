/*
 * Mirrors the arguments of TrackViewsRepository.trackExternalView, and xOriginId defaults to null
 * when omitted.
 */
package es.galrobex.android.domain.entities.params

data class TrackExternalViewParams(
    val brochureId: String, val from: String, val url: String, val xOriginId: String? = null
)
