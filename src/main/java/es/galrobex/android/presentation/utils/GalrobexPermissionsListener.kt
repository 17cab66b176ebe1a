/*
 * Callbacks through which PermissionUtil reports the outcome of a permission request.
 */
package es.galrobex.android.presentation.utils

interface GalrobexPermissionsListener {
    fun allDenied()
    fun allGranted()
    fun error()
    fun someGranted(grantedPermissions: List<PermissionsName>)
}
