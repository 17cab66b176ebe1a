package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.EmptyParams
import es.galrobex.android.domain.repository.LoyaltyCardRepository

class GetLoyaltyCardsUseCase(
        private val loyaltyCardRepository: LoyaltyCardRepository
) : BaseUseCase<Any?, EmptyParams>() {

    /**
     * Params are ignored; the whole card list comes from the repository.
     */
    override suspend fun buildRepoCall(params: EmptyParams) =
            loyaltyCardRepository.getLoyaltyCardList()

}
