package it.jalvatia.android.utils.intent

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher

/** Opens this app's page of the system settings; the launcher gets the user's return. */
fun openAppSettings(context: Context, launcher: ActivityResultLauncher<Intent>) =
    launcher.launch(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))
