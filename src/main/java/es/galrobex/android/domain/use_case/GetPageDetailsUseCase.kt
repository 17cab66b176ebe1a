package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.GetPageDetailsParams
import es.galrobex.android.domain.repository.BrochuresRepository

class GetPageDetailsUseCase(
    private val brochuresRepository: BrochuresRepository
) : BaseUseCase<Any?, GetPageDetailsParams>() {

    /**
     * Brochure id and page are forwarded unchanged; the page is not range-checked here.
     */
    override suspend fun buildRepoCall(params: GetPageDetailsParams) =
        brochuresRepository.getPageDetails(params.brochureId, params.page)

}
