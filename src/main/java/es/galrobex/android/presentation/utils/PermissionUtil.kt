/*
 * Checks and requests the camera and location runtime permissions, and turns each request's
 * outcome into calls on a GalrobexPermissionsListener. The check methods ask ContextCompat
 * directly. All three request methods pass their permission list into one Dexter request built in
 * requestPermission. That request's report is reduced to a single callback: allGranted,
 * someGranted with the granted names, or allDenied, while a Dexter failure goes to error. A null
 * listener turns every callback into a no-op.
 */
package es.galrobex.android.presentation.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

object PermissionUtil {

    private val cameraPermissionList: List<String> = listOf(Manifest.permission.CAMERA)

    /**
     * Both are requested together in one Dexter call, which is how a partly granted report, and so
     * someGranted, can arise.
     */
    private val locationPermissionList: List<String> =
        listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * Look for all location permission
     */
    @JvmStatic
    fun isAllLocationPermissionGranted(context: Context?): Boolean {
        // Both location permissions must be granted, and a null context gives false.
        return isFineLocationPermissionGranted(context) && isCoarseLocationPermissionGranted(context)
    }

    /**
     * Checking permission for camera
     */
    @JvmStatic
    fun isCameraPermissionGranted(context: Context?) : Boolean {
        return isPermissionGranted(context, Manifest.permission.CAMERA)
    }

    /**
     * Look for coarse location permission
     */
    @JvmStatic
    fun isCoarseLocationPermissionGranted(context: Context?) : Boolean {
        return isPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /**
     * Look for fine location permission
     */
    @JvmStatic
    fun isFineLocationPermissionGranted(context: Context?) : Boolean {
        return isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * A null context counts as not granted instead of being passed to ContextCompat.
     */
    private fun isPermissionGranted(context: Context?, permissionToCheck: String): Boolean {
        return (context != null && (ContextCompat.checkSelfPermission(context,
                permissionToCheck) == PackageManager.PERMISSION_GRANTED))
    }

    /**
     * Asking for background location permission
     * @param listener allowed_always -> allGranted / allowed_one_time or denied -> allDenied
     */
    @JvmStatic
    fun requestBackgroundLocationPermission(context: Context?, listener: GalrobexPermissionsListener?) {
        // Background location is a separate runtime permission only from Android Q (API 29). On
        // older versions nothing is requested and allGranted is reported at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requestPermission(
                context,
                listener,
                listOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            )
        } else {
            listener?.allGranted()
        }
    }

    /**
     * Asking for camera permission
     * @param context Context used to build the dexter request
     * @param listener Callbacks, allGranted, allDenied, someGranted or error
     */
    @JvmStatic
    fun requestCameraPermission(context: Context?, listener: GalrobexPermissionsListener?) {
        requestPermission(
            context,
            listener,
            cameraPermissionList
        )
    }

    /**
     * Asking for fine and coarse location permission
     * @param context Context used to build the dexter request
     * @param listener Callbacks, allGranted, allDenied, someGranted or error
     */
    @JvmStatic
    fun requestLocationPermission(context: Context?, listener: GalrobexPermissionsListener?) {
        requestPermission(
            context,
            listener,
            locationPermissionList
        )
    }

    private fun requestPermission(context: Context?,
                          listener: GalrobexPermissionsListener?,
                          permissionsRequested: List<String>) {
        // The trailing check() starts the request, so nothing is asked before the builder chain
        // completes.
        Dexter.withContext(context)
            .withPermissions(permissionsRequested)
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(multiplePermissionsReport: MultiplePermissionsReport) {
                    // Example: requesting location with coarse granted and fine denied skips this
                    // branch. Denied and granted are then both non-empty, which gives
                    // someGranted([COARSELOCATION]).
                    if (multiplePermissionsReport.areAllPermissionsGranted()) {
                        listener?.allGranted()
                    } else {
                        val denied = multiplePermissionsReport.deniedPermissionResponses
                        if (denied.isNotEmpty()) {
                            val granted = multiplePermissionsReport.grantedPermissionResponses
                            if (granted.isNotEmpty()) {
                                val grantedEnum: MutableList<PermissionsName> = ArrayList()
                                for (response in granted) {
                                    // Granted names with no matching PermissionsName entry are
                                    // skipped, so the list passed on holds only known constants.
                                    PermissionsName.fromValue(response.permissionName)?.let { permission ->
                                        grantedEnum.add(
                                            permission
                                        )
                                    }
                                }
                                listener?.someGranted(grantedEnum)
                            } else {
                                listener?.allDenied()
                            }
                        } else {
                            // A report where not all are granted but none is denied is also
                            // reported as allDenied.
                            listener?.allDenied()
                        }
                    }
                }
                override fun onPermissionRationaleShouldBeShown(list: MutableList<PermissionRequest>, permissionToken: PermissionToken) {
                    // No rationale is shown, and the request goes straight on to the system
                    // prompt.
                    permissionToken.continuePermissionRequest()
                }
            }).withErrorListener {
                // Dexter errors reach the listener here, separately from the report callback.
                listener?.error()
            }.check()
    }

}
