package it.jalvatia.android.ui.common.customviews.discovery.controller.categorytabbar

import it.jalvatia.android.ui.common.customviews.discovery.controller.SessionDiscoveryController

/** The category tab bar discovery shows until the user stops it. */
class CategoryTabBarController {
    fun shouldShowDiscovery() = !SessionDiscoveryController("category_tab_bar").isStopped()
}
