/*
 * Looks up suggested stores for a text query through the stores repository.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.GetSuggestedStoresParams
import es.galrobex.android.domain.repository.StoresRepository
import es.galrobex.android.data.jsonmodel.SuggestedStore

class GetSuggestedStoresUseCase(
    private val storesRepository: StoresRepository
) : BaseUseCase<List<SuggestedStore>?, GetSuggestedStoresParams>() {

    /**
     * The list may be null, so callers must allow for a missing result as well as an empty one.
     */
    override suspend fun buildRepoCall(params: GetSuggestedStoresParams) =
        storesRepository.getSuggestedStores(params.query)

}
