/*
 * Runs a text query against the product search repository and returns the raw JSONObject, leaving
 * all parsing to the caller.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.ProductSearchParams
import es.galrobex.android.domain.repository.ProductSearchRepository
import org.json.JSONObject

/**
 * Use case to perform a product search
 */
class ProductSearchUseCase(
    private val productSearchRepository: ProductSearchRepository
) : BaseUseCase<JSONObject, ProductSearchParams>() {

    /**
     * The repository receives only the query from the params and searches available brochures with
     * it.
     */
    override suspend fun buildRepoCall(params: ProductSearchParams) =
        productSearchRepository.searchAvailableBrochureByQuery(params.query)

}
