/*
 * Checks the location permissions each time the owner resumes. When none of LOCATION_PERMISSIONS
 * is granted, a tap on the toolbar's title starts a request from HOME in the given scope.
 */
package it.jalvatia.android.ui.mainscreen.header

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import it.jalvatia.android.ui.mainscreen.toolbar.ToolbarController
import it.jalvatia.android.utils.permissions.PermissionsHandler
import it.jalvatia.android.utils.permissions.location.LOCATION_PERMISSIONS
import it.jalvatia.android.utils.permissions.location.LocationPermissionDelegate
import it.jalvatia.android.utils.permissions.location.LocationPermissionSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The home header on resume: without the location permission, a tap on the toolbar's title asks
 * for it.
 */
class HeaderLifecycleObserver(
    private val permissions: PermissionsHandler,
    private val locationPermission: LocationPermissionDelegate,
    private val scope: CoroutineScope,
    private val toolbarController: ToolbarController?
) : DefaultLifecycleObserver {
    override fun onResume(owner: LifecycleOwner) {
        // A single granted permission is enough to skip this; for example, coarse alone means no
        // title action is set.
        if (LOCATION_PERMISSIONS.none { permissions.isGranted(it) }) {
            // With a null controller, no action is set.
            toolbarController?.setTitleAction {
                // The request suspends, so it is launched in the scope rather than run inside the
                // click.
                scope.launch { locationPermission.requestPermission(LocationPermissionSource.HOME) }
            }
        }
    }
}
