/*
 * Fetches stores from the stores repository and returns data-layer entities, or null.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.GetStoresParams
import es.galrobex.android.domain.repository.StoresRepository
import es.galrobex.android.data.entities.StoreEntityResponse

class GetStoresUseCase(
    private val storesRepository: StoresRepository
) : BaseUseCase<List<StoreEntityResponse>?, GetStoresParams>() {

    /**
     * The whole params object is handed over, unlike the other use cases, so a new field in
     * GetStoresParams needs no change here.
     */
    override suspend fun buildRepoCall(params: GetStoresParams) =
        storesRepository.getStores(params)

}
