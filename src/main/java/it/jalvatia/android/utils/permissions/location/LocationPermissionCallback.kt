package it.jalvatia.android.utils.permissions.location

import android.app.Activity
import it.jalvatia.android.utils.permissions.PermissionManager
import it.jalvatia.android.utils.permissions.PermissionsHandler

/** The screen's permission requests and their answers. */
class LocationPermissionCallback(val activity: Activity) : PermissionsHandler by PermissionManager(activity)
