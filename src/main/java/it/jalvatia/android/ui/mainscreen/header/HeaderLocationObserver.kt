package it.jalvatia.android.ui.mainscreen.header

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import it.jalvatia.android.utils.permissions.location.LocationPermissionDelegate
import it.jalvatia.android.utils.permissions.location.LocationPermissionSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** A screen that shows places near the user asks, when it opens, for the location permission it lacks. */
class HeaderLocationObserver(
    private val locationPermission: LocationPermissionDelegate,
    private val scope: CoroutineScope
) : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        scope.launch { locationPermission.requestPermission(LocationPermissionSource.HOME) }
    }
}
