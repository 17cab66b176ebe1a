/*
 * Binds one loyalty card into a grid cell: either a logo image or a coloured circle with the
 * name's first letter, plus the card name. The card's imageUrl field carries either a real image
 * URL (more than one character) or a single-character colour index. When it is empty, a random
 * index is chosen, drawn and written back to the database, so later binds reuse the same colour.
 * Each bind first clears the recycled view's previous state.
 */
package es.galrobex.android.presentation.ui.loyalty_cards

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import es.galrobex.android.data.jsonmodel.LoyaltyCard
import es.galrobex.android.data.persistence.db.provider.LoyaltyCardProvider
import es.galrobex.android.lib.R
import es.galrobex.android.presentation.ui.custom.CircleDrawable
import es.galrobex.android.presentation.utils.LoyaltyCardUtil

class LoyaltyCardViewHolder(v: View): RecyclerView.ViewHolder(v) {

    /**
     * The letter view is measured with unspecified specs (0, 0) before layout, so its measured
     * height can size the circle drawn behind it.
     */
    private fun drawCustomBackground(loyaltyCard: LoyaltyCard, @ColorRes colorBackground: Int) {
        val context = itemView.findViewById<ImageView>(R.id.store_image_iv)?.context
        val name = loyaltyCard.name.substring(0,1).uppercase()

        itemView.findViewById<TextView>(R.id.first_char_tv)?.text = name
        val color_background = ContextCompat.getColor(context!!, colorBackground)
        itemView.findViewById<TextView>(R.id.first_char_tv)?.measure(0,0)
        itemView.findViewById<ImageView>(R.id.store_image_iv)?.background = CircleDrawable(color_background,
            itemView.findViewById<TextView>(R.id.first_char_tv)!!.measuredHeight)
    }

    private fun recycleViews() {
        // Cancelling the pending Picasso load keeps a late image for a previous card from landing
        // in this reused view.
        itemView.findViewById<ImageView>(R.id.store_image_iv)?.let { Picasso.get().cancelRequest(it) }
        itemView.findViewById<ImageView>(R.id.store_image_iv)?.setImageBitmap(null)
        itemView.findViewById<ImageView>(R.id.store_image_iv)?.background = null
        itemView.findViewById<TextView>(R.id.name_tv)?.text = null
        itemView.findViewById<TextView>(R.id.first_char_tv)?.text = null
    }

    private fun saveLoyaltyCardBackground(context: Context, loyaltyCard: LoyaltyCard, background: Int){
        // Stores the index as text, e.g. 3 becomes "3", which the single-character branch of
        // bindViewHolder reads back on the next bind.
        loyaltyCard.imageUrl = background.toString()
        LoyaltyCardProvider(context).updateLoyaltyCard(loyaltyCard)
    }

    fun bindViewHolder(loyaltyCard: LoyaltyCard) {
        recycleViews()
        if(!TextUtils.isEmpty(loyaltyCard.imageUrl)) {
            if(loyaltyCard.imageUrl.length > 1) { // IMAGE
                Picasso.get()
                    .load(loyaltyCard.imageUrl)
                    .into(itemView.findViewById<ImageView>(R.id.store_image_iv))
            } else { // RANDOM BACKGROUND IN DB
                val colorRes = LoyaltyCardUtil.getRandomColor(loyaltyCard.imageUrl.toInt())
                drawCustomBackground(loyaltyCard, colorRes)
            }
        } else { // NO IMAGE OR RANDOM GENERATION OF BACKGROUND
            val randomInt = LoyaltyCardUtil.getRandom()
            val colorRes = LoyaltyCardUtil.getRandomColor(randomInt)
            drawCustomBackground(loyaltyCard, colorRes)

            val context = itemView.findViewById<ImageView>(R.id.store_image_iv)?.context
            saveLoyaltyCardBackground(context!!, loyaltyCard, randomInt)
        }

        itemView.findViewById<TextView>(R.id.name_tv)?.text = loyaltyCard.name
    }

    fun setOnClickListener(function: (context: Context) -> Unit) {
        itemView.findViewById<LinearLayout>(R.id.layout)?.setOnClickListener {
            function(itemView.context)
        }
    }
}
