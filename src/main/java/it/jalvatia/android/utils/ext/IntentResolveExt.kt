package it.jalvatia.android.utils.ext

import android.content.Context
import android.content.Intent

/** Whether some app on the device handles the intent. */
fun canResolveIntent(context: Context, intent: Intent): Boolean = intent.resolveActivity(context.packageManager) != null
