/*
 * Suspending store lookups by text query and by GetStoresParams, both of which may return null.
 */
package es.galrobex.android.domain.repository

import com.google.android.gms.maps.model.LatLng
import es.galrobex.android.data.entities.StoreEntityResponse
import es.galrobex.android.data.jsonmodel.Mall
import es.galrobex.android.data.jsonmodel.SuggestedStore
import es.galrobex.android.domain.entities.params.GetStoresParams

interface StoresRepository {

    suspend fun getSuggestedStores(query: String): List<SuggestedStore>?

    suspend fun getStores(params: GetStoresParams): List<StoreEntityResponse>?

    suspend fun getMalls(center: LatLng): List<Mall>
}
