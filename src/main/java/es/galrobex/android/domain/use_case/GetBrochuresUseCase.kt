/*
 * Loads brochures from the brochures repository and passes the paging, filter and option values
 * through unchanged.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.GetBrochuresParams
import es.galrobex.android.domain.repository.BrochuresRepository
import es.galrobex.android.domain.entities.Brochure

class GetBrochuresUseCase(
    private val brochuresRepository: BrochuresRepository
) : BaseUseCase<List<Brochure>?, GetBrochuresParams>() {

    /**
     * All five params are passed by position, so their order here must match the repository's
     * parameter list.
     */
    override suspend fun buildRepoCall(params: GetBrochuresParams) =
        brochuresRepository.getBrochures(params.offset, params.limit, params.filterOption, params.brochureOption, params.brochuresKey)
}
