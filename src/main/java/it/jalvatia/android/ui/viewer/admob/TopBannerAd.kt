package it.jalvatia.android.ui.viewer.admob

import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import it.jalvatia.android.ui.viewer.landingactivity.customview.BannerInfoListener

/** The retailer-media ad above a flyer: its Ad Manager unit. */
data class TopBannerAd(val adUnitId: String)

/** Whether the flyer on screen has a top banner to load. */
sealed class TopBannerStatus {
    object Hidden : TopBannerStatus()
    data class Load(val ad: TopBannerAd) : TopBannerStatus()
}

/** The banner view the helper loads into. */
class AdViewHolder(val adView: AdManagerAdView)

/** The top banner of the flyer viewer, following the screen's lifecycle. */
interface AdvRetailerMediaTopBannerHelper {
    fun onTopBannerStatus(status: TopBannerStatus)
    fun bind(ad: TopBannerAd)
    fun onPause()
    fun onResume()
    fun onDestroy()
}

/**
 * Loads the ad into its container, shown with its background only once an ad has filled it;
 * an ad that does not fill leaves the container hidden. adListener hears of each load too.
 */
class AdvRetailerMediaTopBannerHelperImpl(
    private val container: View,
    adContainer: FrameLayout,
    private val background: View,
    private val bannerInfoListener: BannerInfoListener,
    private val holder: AdViewHolder,
    private val adListener: AdListener
) : AdvRetailerMediaTopBannerHelper {

    init {
        adContainer.addView(holder.adView)
        holder.adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                container.visibility = View.VISIBLE
                background.visibility = View.VISIBLE
                adListener.onAdLoaded()
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                container.visibility = View.GONE
                adListener.onAdFailedToLoad(adError)
            }
        }
    }

    override fun onTopBannerStatus(status: TopBannerStatus) {
        when (status) {
            TopBannerStatus.Hidden -> container.visibility = View.GONE
            is TopBannerStatus.Load -> bind(status.ad)
        }
    }

    override fun bind(ad: TopBannerAd) {
        holder.adView.adUnitId = ad.adUnitId
        holder.adView.loadAd(AdManagerAdRequest.Builder().build())
    }

    override fun onPause() = holder.adView.pause()

    override fun onResume() = holder.adView.resume()

    override fun onDestroy() = holder.adView.destroy()
}

/** The screen's banner listener, as the top banner hands it on. */
class BannerInfoListenerImpl(listener: BannerInfoListener) : BannerInfoListener by listener
