/*
 * Gets malls from the stores repository for the center value carried in the params and returns a
 * non-null list.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.GetMallsParams
import es.galrobex.android.domain.repository.StoresRepository
import es.galrobex.android.data.jsonmodel.Mall

class GetMallsUseCase(
    private val storesRepository: StoresRepository
) : BaseUseCase<List<Mall>, GetMallsParams>() {

    override suspend fun buildRepoCall(params: GetMallsParams) =
        storesRepository.getMalls(params.center)

}
