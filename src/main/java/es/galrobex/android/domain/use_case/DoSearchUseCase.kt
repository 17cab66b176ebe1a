/*
 * Runs a product search for the query in its params and passes the repository's result list to
 * onSuccess on the main dispatcher.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.DoSearchParams
import es.galrobex.android.domain.repository.ProductSearchRepository
import es.galrobex.android.domain.entities.SearchResultEntity

class DoSearchUseCase(
    private val productSearchRepository: ProductSearchRepository
) : BaseUseCase<List<SearchResultEntity>, DoSearchParams>() {

    override suspend fun buildRepoCall(params: DoSearchParams): List<SearchResultEntity> {
        return productSearchRepository.search(params.query)
    }

}
