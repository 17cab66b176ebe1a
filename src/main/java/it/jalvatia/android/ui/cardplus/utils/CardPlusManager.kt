package it.jalvatia.android.ui.cardplus.utils

import android.content.Intent
import it.jalvatia.android.DCApplication
import it.jalvatia.android.data.local.preference.appPreferences

enum class CardPlusSource { NAVIGATION }

/** Card plus (loyalty cards) is a tab, or the separate Card plus app when it is installed. */
interface CardPlusHandler {
    fun isExternalAppEnabled(): Boolean
    fun setSource(source: CardPlusSource)
    fun getLaunchIntent(): Intent?
}

class CardPlusManager : CardPlusHandler {
    override fun isExternalAppEnabled() = getLaunchIntent() != null

    override fun setSource(source: CardPlusSource) = appPreferences().edit().putString("cardplus_source", source.name).apply()

    override fun getLaunchIntent(): Intent? = DCApplication.getInstance().packageManager.getLaunchIntentForPackage(CARD_PLUS_PACKAGE)

    private companion object {
        const val CARD_PLUS_PACKAGE = "it.jalvatia.cardplus"
    }
}
