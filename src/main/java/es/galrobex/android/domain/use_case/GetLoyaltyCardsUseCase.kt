/*
 * Lists loyalty cards from the loyalty card repository; it takes no input, and its declared result
 * is a non-null list.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.EmptyParams
import es.galrobex.android.domain.repository.LoyaltyCardRepository
import es.galrobex.android.data.jsonmodel.LoyaltyCard

class GetLoyaltyCardsUseCase(
        private val loyaltyCardRepository: LoyaltyCardRepository
) : BaseUseCase<List<LoyaltyCard>, EmptyParams>() {

    override suspend fun buildRepoCall(params: EmptyParams) =
            loyaltyCardRepository.getLoyaltyCardList()

}
