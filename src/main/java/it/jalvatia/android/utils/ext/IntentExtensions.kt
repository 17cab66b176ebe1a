package it.jalvatia.android.utils.ext

import android.os.Bundle
import com.melretec.core.sftracker.ExitMethod
import com.melretec.sftracker.dvc.session.identifiers.SessionIdentifiers

object IntentExtensions {
    /** How the user reached the screen, from the extras under key, else the session's default. */
    @JvmStatic
    fun sourceFrom(extras: Bundle?, key: String): ExitMethod =
        ExtrasUtils.getSerializableExtra<ExitMethod>(extras, key) ?: SessionIdentifiers.defaultExitMethod
}
