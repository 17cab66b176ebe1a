package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.GetBrochuresParams
import es.galrobex.android.domain.repository.BrochuresRepository

class GetBrochuresUseCase(
    private val brochuresRepository: BrochuresRepository
) : BaseUseCase<Any?, GetBrochuresParams>() {

    /**
     * All five fields are passed by position, so their order must match the getBrochures
     * parameters.
     */
    override suspend fun buildRepoCall(params: GetBrochuresParams) =
        brochuresRepository.getBrochures(params.offset, params.limit, params.filterOption, params.brochureOption, params.brochuresKey)
}
