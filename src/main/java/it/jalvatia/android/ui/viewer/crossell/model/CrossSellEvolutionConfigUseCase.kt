package it.jalvatia.android.ui.viewer.crossell.model

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** How the cross-sell carousel of the viewer runs: slides on screen at once, and autoplay (Remote Config). */
class CrossSellEvolutionConfigUseCase {
    fun getSlideCount(): Int = FirebaseRemoteConfig.getInstance().getString("cross_sell_slide_count").toIntOrNull() ?: 1

    suspend fun isAutoplayEnabled(): Boolean = FirebaseRemoteConfig.getInstance().getBoolean("cross_sell_autoplay")
}
