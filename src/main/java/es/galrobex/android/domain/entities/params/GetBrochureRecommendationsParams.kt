/*
 * Groups a user id with a latitude and longitude for recommendations.
 */
package es.galrobex.android.domain.entities.params

data class GetBrochureRecommendationsParams(val userId: String, val latitude: Double, val longitude: Double)
