package it.jalvatia.android.utils.permissions.location

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import it.jalvatia.android.utils.permissions.LocationPermissionManager
import it.jalvatia.android.utils.permissions.PermissionsHandler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow

/** Where a location permission request comes from. */
enum class LocationPermissionSource { HOME, ADDON_BANNER, SYSTEM_SETTINGS, DRAWER, LOCATION_SETTINGS }

/** What the user allowed after a request. */
enum class LocationPermissionState { ALL, ONLY_FOREGROUND, DONT_ASK_AGAIN_FOREGROUND, DONT_ASK_AGAIN, NONE }

const val LOCATION_PERMISSION_REQUEST = 4101
val LOCATION_PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

/** Whether the app may read the location. */
interface LocationPermissionChecker {
    fun isGranted(): Boolean
}

class LocationPermissionRequester(private val context: Context) : LocationPermissionChecker {
    private var callback: LocationPermissionCallback? = null

    /** The requester of a screen that asks through its own permission callback. */
    constructor(callback: LocationPermissionCallback, manager: LocationPermissionManager) : this(callback.activity) {
        this.callback = callback
    }

    override fun isGranted() = LOCATION_PERMISSIONS.any {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    /** Asks for the location permission while it is missing. */
    fun requestLocationPermission() {
        if (!isGranted()) callback?.request(LOCATION_PERMISSIONS, LOCATION_PERMISSION_REQUEST)
    }
}

/** Asks for the location permission. */
interface LocationPermissionDelegate {
    suspend fun requestPermission(source: LocationPermissionSource)
}

/** Asks only while the permission is missing and the system may still show its prompt. */
class LocationPermissionController(
    private val checker: LocationPermissionChecker,
    private val permissions: PermissionsHandler
) : LocationPermissionDelegate {
    var lastSource: LocationPermissionSource? = null
        private set

    fun isGranted() = checker.isGranted()

    override suspend fun requestPermission(source: LocationPermissionSource) {
        if (checker.isGranted() || LOCATION_PERMISSIONS.all { permissions.isPermanentlyDenied(it) }) return
        lastSource = source
        permissions.request(LOCATION_PERMISSIONS, LOCATION_PERMISSION_REQUEST)
    }
}

/** The requests the home screen makes on its own, and the answers to them. */
interface LocationPermissionHelper {
    fun observeRequestLocation(): Flow<LocationPermissionSource>
    fun observeResponseLocation(): Flow<LocationPermissionState?>
    suspend fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray)
}

class DefaultLocationPermissionHelper(
    private val permissions: PermissionsHandler,
    private val checker: LocationPermissionChecker
) : LocationPermissionHelper {
    private val response = MutableStateFlow<LocationPermissionState?>(null)

    /** Without the permission, the home screen asks for it once when it opens. */
    override fun observeRequestLocation(): Flow<LocationPermissionSource> = flow {
        if (!checker.isGranted()) emit(LocationPermissionSource.HOME)
    }

    override fun observeResponseLocation(): Flow<LocationPermissionState?> = response

    override suspend fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        if (requestCode != LOCATION_PERMISSION_REQUEST) return
        response.value = when {
            grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> LocationPermissionState.ALL
            grantResults.any { it == PackageManager.PERMISSION_GRANTED } -> LocationPermissionState.ONLY_FOREGROUND
            LOCATION_PERMISSIONS.all { permissions.isPermanentlyDenied(it) } -> LocationPermissionState.DONT_ASK_AGAIN
            else -> LocationPermissionState.NONE
        }
    }
}

/** Opening the drawer asks for the location permission when it is missing. */
object LocationPermissionSetup {
    fun setup(activity: Activity, drawerLayout: DrawerLayout, delegate: LocationPermissionDelegate) {
        drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) {
                (activity as? LifecycleOwner)?.let { owner ->
                    owner.lifecycle.coroutineScope.launchWhenResumed { delegate.requestPermission(LocationPermissionSource.DRAWER) }
                }
            }
        })
    }
}
