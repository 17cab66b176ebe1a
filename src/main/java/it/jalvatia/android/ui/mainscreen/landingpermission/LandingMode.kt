package it.jalvatia.android.ui.mainscreen.landingpermission

import android.content.Context
import android.content.Intent

/** Which location permission the landing asks the user for. */
enum class LandingMode { DONT_ASK_AGAIN, REMINDER_BACKGROUND, FINE_PERMISSION, LAST_TIME_FINE_PERMISSION }

/** The permission landing (LandingPermissionActivity) in the given mode. */
fun landingPermissionIntent(context: Context, mode: LandingMode): Intent =
    Intent().setClassName(context, "it.jalvatia.android.ui.mainscreen.landingpermission.LandingPermissionActivity")
        .putExtra(".landingExtra", mode)
