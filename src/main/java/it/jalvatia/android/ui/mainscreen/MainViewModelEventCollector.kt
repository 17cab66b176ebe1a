/*
 * Dispatches each main view model event to the matching activity action: a review request, the GPS
 * timeout helper, resolution of an API exception through the activity's result launcher, or
 * showing a message.
 */
package it.jalvatia.android.ui.mainscreen

import it.jalvatia.android.utils.MessageUtils
import it.jalvatia.android.utils.location.ApiExceptionResolver
import kotlinx.coroutines.flow.FlowCollector

class MainViewModelEventCollector(private val activity: MainActivity) : FlowCollector<MainViewModel.Event> {
    override suspend fun emit(value: MainViewModel.Event) {
        when (value) {
            // LeaveReview is matched by equality as a single object, and the other events are
            // matched by type.
            MainViewModel.Event.LeaveReview -> activity.onLeaveReviewRequested()
            is MainViewModel.Event.ShowGpsTimeout -> activity.locationServicesHelper.show()
            is MainViewModel.Event.ResolvableError -> ApiExceptionResolver.startResolution(
                activity,
                value.exception,
                activity.resolvableApiExceptionResultLauncher,
            )
            is MainViewModel.Event.ShowMessage -> MessageUtils.showMessage(activity, value.message)
        }
    }
}
