/*
 * Fetches details for one brochure page from the brochures repository, identified by brochure id
 * and page number; the response may be null.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.GetPageDetailsParams
import es.galrobex.android.domain.repository.BrochuresRepository
import es.galrobex.android.data.entities.PageDetailsResponse

class GetPageDetailsUseCase(
    private val brochuresRepository: BrochuresRepository
) : BaseUseCase<PageDetailsResponse?, GetPageDetailsParams>() {

    override suspend fun buildRepoCall(params: GetPageDetailsParams) =
        brochuresRepository.getPageDetails(params.brochureId, params.page)

}
