/*
 * Asks the loyalty card repository for card retailers matching a prefix, passing the type and size
 * from the params as well, and returns a non-null list.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.GetSuggestionsParams
import es.galrobex.android.domain.repository.LoyaltyCardRepository
import es.galrobex.android.data.jsonmodel.CardRetailer

class GetSuggestionsUseCase(
    private val loyaltyCardRepository: LoyaltyCardRepository
) : BaseUseCase<List<CardRetailer>, GetSuggestionsParams>() {

    override suspend fun buildRepoCall(params: GetSuggestionsParams) =
        loyaltyCardRepository.suggest(params.prefix, params.type, params.size)

}
