/*
 * Shows loyalty cards in a grid whose cell height is derived from the parent width and the column
 * count. Tapping a card first sends an internal "card_opened" event and then opens that card's
 * detail screen.
 */
package es.galrobex.android.presentation.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import es.galrobex.android.R
import es.galrobex.android.data.jsonmodel.LoyaltyCard
import es.galrobex.android.domain.entities.Event
import es.galrobex.android.presentation.navigation.Navigator
import es.galrobex.android.presentation.ui.loyalty_cards.LoyaltyCardViewHolder
import es.galrobex.android.presentation.utils.ConfigurationUtil

class LoyaltyCardAdapter(private val mLoyaltyCardList: List<LoyaltyCard>,
                         private val mColumns: Int) : RecyclerView.Adapter<LoyaltyCardViewHolder>() {

    override fun getItemCount(): Int {
        return mLoyaltyCardList.size
    }

    override fun onBindViewHolder(holder: LoyaltyCardViewHolder, position: Int) {
        val card = mLoyaltyCardList[position]
        holder.bindViewHolder(mLoyaltyCardList[position])
        holder.setOnClickListener { context ->
            val list = arrayListOf<String?>()
            // The event payload keeps this order: the getMacAddress value, then retailerId, then
            // the card name.
            list.add(ConfigurationUtil.getMacAddress(context))
            list.add(card.retailerId)
            list.add(card.getName())
            Event.sendInternal(context, "card_opened", "loyalty_cards", list)
            Navigator.openLoyaltyCardDetailScreen(context, card)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoyaltyCardViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_loyalty_card, parent, false)
        // Integer division: a 1080 px parent with 3 columns gives 360 px. mColumns must be
        // non-zero, and a parent not yet measured gives a height of 0.
        val width = parent.measuredWidth / mColumns
        val params = view.layoutParams
        // Only the height is set; the width comes from the item layout, so cells are square only
        // when the layout fills its column.
        params.height = width
        view.layoutParams = params
        return LoyaltyCardViewHolder(view)
    }
}
