/*
 * Asks for the listed permissions; the answer returns to the activity under requestCode.
 */
package it.jalvatia.android.utils.ext

import android.app.Activity
import androidx.core.app.ActivityCompat

fun Activity.requestAppPermissions(permissions: List<String>, requestCode: Int) =
    ActivityCompat.requestPermissions(this, permissions.toTypedArray(), requestCode)
