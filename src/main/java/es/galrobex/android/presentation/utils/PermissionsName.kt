/*
 * Maps the Android permission strings the app requests to enum constants, with a reverse lookup by
 * string.
 */
package es.galrobex.android.presentation.utils

import android.Manifest

enum class PermissionsName(val permissionName: String) {
    COARSELOCATION(Manifest.permission.ACCESS_COARSE_LOCATION),
    FINELOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
    BACKGROUNDLOCATION(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
    CAMERA(Manifest.permission.CAMERA);

    companion object {
        /**
         * The lookup scans the constants in order and returns null for any permission string not
         * listed.
         */
        @JvmStatic
        fun fromValue(permissionName: String) = values().firstOrNull { it.permissionName == permissionName }
    }
}
