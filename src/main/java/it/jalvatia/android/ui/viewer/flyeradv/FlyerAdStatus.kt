package it.jalvatia.android.ui.viewer.flyeradv

/** Where the retailer-media ad of a flyer is. */
sealed class FlyerAdStatus {
    object Loading : FlyerAdStatus()
    object Loaded : FlyerAdStatus()
    object Failed : FlyerAdStatus()
}
