/*
 * Hands each emitted top banner ad to the activity's banner helper for binding, one call per
 * emission.
 */
package it.jalvatia.android.ui.viewer.landingactivity.view

import it.jalvatia.android.ui.viewer.admob.TopBannerAd
import kotlinx.coroutines.flow.FlowCollector

class TopBannerAdCollector(
    private val activity: LandingFlyerActivity,
) : FlowCollector<TopBannerAd> {

    override suspend fun emit(value: TopBannerAd) {
        activity.advRetailerMediaTopBannerHelper.bind(value)
    }
}
