package it.jalvatia.android.utils.permissions

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.melretec.common.utils.isAtLeastQ
import it.jalvatia.android.utils.events.EventDispatcher

/** Asks for runtime permissions and tells whether they are held. */
interface PermissionsHandler : EventDispatcher.Subscriber {
    fun isGranted(permission: String): Boolean
    fun request(permissions: Array<String>, requestCode: Int)
    /** The system will not ask again (denied with "don't ask again"). */
    fun isPermanentlyDenied(permission: String): Boolean
}

class PermissionManager(private val activity: Activity) : PermissionsHandler {
    private val asked = mutableSetOf<String>()

    override fun isGranted(permission: String) =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    override fun request(permissions: Array<String>, requestCode: Int) {
        asked += permissions
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    override fun isPermanentlyDenied(permission: String) =
        permission in asked && !isGranted(permission) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

    fun hasForegroundLocationPermission() =
        isGranted(Manifest.permission.ACCESS_FINE_LOCATION) || isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)

    /** Before Android 10 the location allowed is allowed in the background too. */
    fun hasBackgroundLocationPermission() =
        !isAtLeastQ() || isGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)

    /** A permission granted elsewhere (a settings screen) counts as asked. */
    override fun onEvent(event: Any) {
        if (event is String) asked += event
    }
}
