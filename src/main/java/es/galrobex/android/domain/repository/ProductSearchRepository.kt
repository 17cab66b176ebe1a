/*
 * Product search contract that returns typed results, or a raw JSONObject of brochures with limit
 * defaulting to 30.
 */
package es.galrobex.android.domain.repository

import es.galrobex.android.domain.entities.SearchResultEntity
import org.json.JSONObject

interface ProductSearchRepository {
    fun search(query: String): List<SearchResultEntity>
    fun searchAvailableBrochureByQuery(query: String, limit: Int = 30): JSONObject
}
