/*
 * Shows an ad in a RecyclerView row, targeted at the user's stored coordinates when they are
 * known. bindView turns the coordinates from UserLocationUtil into a Location, puts it in the ad
 * request, attaches a listener that logs the result and starts loading. onDestroy releases the
 * same ad view and should be called once the row is no longer used.
 */
package es.galrobex.android.presentation.ui.brochure_grid

import android.location.Location
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView

import es.galrobex.android.domain.entities.UserLocation
import es.galrobex.android.lib.R
import es.galrobex.android.presentation.utils.UserLocationUtil

class AdViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {

    fun bindView() {
        val userLocation: Location?

        val userLocationCoordinates: UserLocation = UserLocationUtil.getUserLocation(itemView.context)
        val userLocationLatitude: Double = userLocationCoordinates.latitude
        val userLocationLongitude: Double = userLocationCoordinates.longitude
        // If either coordinate is exactly 0.0, no Location is built: (40.4, 0.0) gives null, so
        // the request carries no location.
        userLocation = if (userLocationLatitude != 0.0 && userLocationLongitude != 0.0) {
            Location("user_location").apply {
                latitude = userLocationLatitude
                longitude = userLocationLongitude
            }
        } else {
            null
        }

        val adRequest = PublisherAdRequest.Builder()
                .setLocation(userLocation)
                .build()

        val adView : PublisherAdView = itemView.findViewById(R.id.ad_view)
        // The listener only logs load success or the failure code; the super calls keep the base
        // AdListener behaviour.
        adView.adListener = object: AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                Log.d("AdViewHolder", "Error loading ad. Code: " + errorCode)
                super.onAdFailedToLoad(errorCode)
            }

            override fun onAdLoaded() {
                Log.d("AdViewHolder", "Ad loaded correctly")
                super.onAdLoaded()
            }
        }
        adView.loadAd(adRequest)
    }

    fun onDestroy() {
        itemView.findViewById<PublisherAdView>(R.id.ad_view).destroy()
    }
}
