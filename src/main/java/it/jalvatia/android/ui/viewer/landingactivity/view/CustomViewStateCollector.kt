package it.jalvatia.android.ui.viewer.landingactivity.view

import it.jalvatia.android.ui.viewer.landingactivity.customview.BannerInfoType
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects custom viewer banner state changes and forwards them to the screen controller.
 *
 */
internal class CustomViewStateCollector(
    private val activity: LandingFlyerActivity
) : FlowCollector<BannerInfoType> {

    override suspend fun emit(value: BannerInfoType) {
        onCustomViewState(value)
    }

    /**
     * Every banner type goes to the screen controller unchanged, including repeats of the previous
     * value.
     */
    private fun onCustomViewState(bannerInfoType: BannerInfoType) {
        activity.screenController.value.showBannerInfo(bannerInfoType)
    }

}
