/*
 * Forwards saved item counts from the view model through a SavedItemsCountCollector.
 * repeatOnLifecycle keeps collection running only while the owner is at least at state, and
 * restarts it on return.
 */
package it.jalvatia.android.ui.viewer.landingactivity.view

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class TotalSavedItemsLifecycleLambda(
    private val owner: AppCompatActivity,
    private val state: Lifecycle.State,
    private val activity: LandingFlyerActivity,
) {

    suspend operator fun invoke() {
        owner.lifecycle.repeatOnLifecycle(state) {
            activity.viewModel.savedItemsCount.collect(SavedItemsCountCollector(activity))
        }
    }
}
