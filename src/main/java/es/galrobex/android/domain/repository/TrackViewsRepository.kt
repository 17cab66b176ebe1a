/*
 * Suspending tracking calls, one keyed by retailer id and one by brochure with origin and url.
 */
package es.galrobex.android.domain.repository

interface TrackViewsRepository {
    suspend fun externalTrack(retailerId: String)
    suspend fun trackExternalView(brochureId: String, from: String, url: String, xOriginId: String?)
}
