/*
 * Keeps the user's loyalty cards through LoyaltyCardProvider and looks up retailer suggestions
 * over HTTP. Listing, saving, updating and deleting pass straight to the provider, and saving and
 * deleting also hand it the context. suggest builds a URL from the configured suggest entry,
 * parses the reply with Gson into SuggestResponse and maps each result to a CardRetailer.
 */
package es.galrobex.android.data.repository

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import es.galrobex.android.data.entities.SuggestResponse
import es.galrobex.android.data.helper.WebHelper
import es.galrobex.android.data.jsonmodel.CardRetailer
import es.galrobex.android.data.jsonmodel.LoyaltyCard
import es.galrobex.android.data.persistence.db.provider.LoyaltyCardProvider
import es.galrobex.android.domain.exceptions.HttpException
import es.galrobex.android.domain.repository.LoyaltyCardRepository
import es.galrobex.android.presentation.utils.BasicConfig

class LoyaltyCardRepositoryImpl(
    private val context: Context,
    private val loyaltyCardProvider: LoyaltyCardProvider
) : LoyaltyCardRepository {

    override fun deleteLoyaltyCard(loyaltyCard: LoyaltyCard) {
        loyaltyCardProvider.deleteLoyaltyCard(context, loyaltyCard)
    }

    override fun getLoyaltyCardList(): List<LoyaltyCard> {
        return loyaltyCardProvider.getLoyaltyCards()
    }

    override fun saveLoyaltyCard(loyaltyCard: LoyaltyCard) {
        loyaltyCardProvider.saveLoyaltyCard(context, loyaltyCard)
    }

    override fun suggest(prefix: String, type: String, size: Int): List<CardRetailer> {
        try {
            // The prefix is URL-encoded; the type and size are appended as given. All three follow
            // the parameters the configured suggest URL already carries.
            val url = BasicConfig.getInstance(context).getUrlForKey("suggest") +
                    "&prefix=" + Uri.encode(prefix) +
                    "&type=" + type +
                    "&suggestSize=" + size
            val response = WebHelper.getHttp(url)
            val responseEntity = Gson().fromJson(response, SuggestResponse::class.java)
            // Each result becomes a new CardRetailer whose id is turned into text, so an id of 42
            // becomes the string "42"; an empty result list yields an empty list.
            return responseEntity.result.map {
                CardRetailer().apply {
                    this.id = "${it.id}"
                    this.name = it.name
                    this.imageUrl = it.imageUrl
                }
            }
        } catch (e: Exception) {
            throw HttpException(e)
        }
    }

    override fun updateLoyaltyCard(loyaltyCard: LoyaltyCard) {
        loyaltyCardProvider.updateLoyaltyCard(loyaltyCard)
    }
}
