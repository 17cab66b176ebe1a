package it.jalvatia.android.ui.viewer.landingactivity.customview

import it.jalvatia.android.retailer.contract.model.Store

/** What the banner under the toolbar shows: the nearest store, the missing precise location, or nothing. */
sealed class BannerInfoType {
    data class StoreBanner(val store: Store?) : BannerInfoType()
    object NoExactPermission : BannerInfoType()
    object Hidden : BannerInfoType()
}

/** Told of taps on the banner. */
interface BannerInfoListener {
    fun onStoreClicked(store: Store)
    fun onNoPermissionClick()
}
