/*
 * Synchronous contract for loyalty cards: list, save, update and delete work on whole LoyaltyCard
 * objects, and suggest returns CardRetailer matches for a prefix, type and size.
 */
package es.galrobex.android.domain.repository

import es.galrobex.android.data.jsonmodel.CardRetailer
import es.galrobex.android.data.jsonmodel.LoyaltyCard

interface LoyaltyCardRepository {
    fun suggest(prefix: String, type: String, size: Int): List<CardRetailer>
    fun getLoyaltyCardList(): List<LoyaltyCard>
    fun saveLoyaltyCard(loyaltyCard: LoyaltyCard)
    fun updateLoyaltyCard(loyaltyCard: LoyaltyCard)
    fun deleteLoyaltyCard(loyaltyCard: LoyaltyCard)
}
