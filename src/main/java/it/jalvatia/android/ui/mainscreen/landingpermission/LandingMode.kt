package it.jalvatia.android.ui.mainscreen.landingpermission

import android.content.Context
import android.content.Intent

/** Why the permission landing is shown. */
enum class LandingMode { DONT_ASK_AGAIN, REMINDER_BACKGROUND, FINE_PERMISSION, LAST_TIME_FINE_PERMISSION }

/** The permission landing in the given mode, under the extra LandingPermissionActivity reads. */
fun landingPermissionIntent(context: Context, mode: LandingMode): Intent =
    Intent(context, LandingPermissionActivity::class.java).putExtra(".landingExtra", mode)
