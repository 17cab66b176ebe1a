/*
 * A RecyclerView row holding an ad view: bindView requests a new ad with a default request on
 * every bind, and onDestroy destroys that same view when the row is discarded.
 */
package es.galrobex.android.presentation.ui.brochure_grid

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView

import es.galrobex.android.lib.R

class AdHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
    val context : Context = rootView.context

    fun bindView() {
        val adRequest = PublisherAdRequest.Builder()
                .build()
        itemView.findViewById<PublisherAdView>(R.id.ad_view).loadAd(adRequest)
    }

    fun onDestroy() {
        itemView.findViewById<PublisherAdView>(R.id.ad_view).destroy()
    }
}
