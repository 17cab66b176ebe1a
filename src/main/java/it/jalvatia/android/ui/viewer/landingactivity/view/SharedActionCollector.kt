/*
 * Maps each shared viewer action to one branch that drives the screen controller, the activity's
 * view model, or both. Most branches only change the UI. The ones that reach the view model are
 * adding a favorite, Refresh and Reload, while ChangeMode always switches to the viewer mode.
 */
package it.jalvatia.android.ui.viewer.landingactivity.view

import it.jalvatia.android.ui.viewer.landingactivity.viewmodel.ScreenMode
import it.jalvatia.android.ui.viewer.shared.action.ViewerSharedAction
import kotlinx.coroutines.flow.FlowCollector

/**
 * Gestisce una [ViewerSharedAction]: aggiorna la UI tramite
 * [LandingFlyerActivity.screenController] e, quando necessario,
 * richiede al view model il ricaricamento dei dati.
 */
class SharedActionCollector(
    private val activity: LandingFlyerActivity,
) : FlowCollector<ViewerSharedAction> {

    override suspend fun emit(value: ViewerSharedAction) {
        when (value) {
            is ViewerSharedAction.OpenLandingFlyer -> {
                // The favorite flag is looked up by slug from the shared view model when the flyer
                // opens, rather than carried in the action.
                val isFavorite = activity.viewerSharedViewModel.isRetailerFavorite(value.slug)
                activity.screenController.openFlyer(
                    value.flyerId,
                    value.retailerId,
                    value.slug,
                    value.retailerTitle,
                    value.flyerPages,
                    value.preferredRetailers,
                    value.flyerSource,
                    value.flyerScale,
                    value.thumbnailRatio,
                    isFavorite
                )
            }
            is ViewerSharedAction.ScrollToItem -> {
                activity.screenController.scrollToItem(value.item)
            }
            is ViewerSharedAction.HideContent -> {
                activity.screenController.hideContent()
            }
            is ViewerSharedAction.FavoriteToggled -> {
                // Only adding a favorite requests a data reload; removing one just updates the UI.
                if (value.isFavorite) {
                    activity.screenController.showFavorited()
                    activity.viewModel.reloadData()
                } else {
                    activity.screenController.showUnfavorited()
                }
            }
            is ViewerSharedAction.PreferredRetailerToggled -> {
                if (value.hasBeenAdded) {
                    activity.screenController.showRetailerEnabled()
                } else {
                    activity.screenController.showRetailerDisabled()
                }
            }
            is ViewerSharedAction.Refresh -> {
                // Refresh clears the selection before asking for a reload, then calls the
                // activity's refresh handler with false.
                activity.viewModel.clearSelection()
                activity.viewModel.reloadData()
                activity.handleRefresh(false)
            }
            is ViewerSharedAction.Reload -> {
                // Reload goes through onRetry, not reloadData, so it follows the view model's
                // retry path.
                activity.viewModel.onRetry()
            }
            is ViewerSharedAction.ChangeMode -> {
                // Any ChangeMode payload is ignored; the mode set is always the code of
                // ScreenMode.VIEWER.
                activity.screenController.setViewMode(ScreenMode.VIEWER.code)
            }
            ViewerSharedAction.Dismiss -> {
                activity.screenController.dismissFlyer()
            }
        }
    }
}
