package it.jalvatia.android.ui.common.customviews.positionbanner

/** Told which of PositionBannerView's buttons the user tapped. */
interface PositionBannerListener {
    fun onLocationPermissionRequested()
    fun onDontAskAgainClicked()
}
