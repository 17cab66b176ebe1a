package it.jalvatia.android.utils.ext

import android.app.Activity
import com.melretec.core.sftracker.ExitMethod
import com.melretec.sftracker.dvc.session.identifiers.ExitMethodPush

/** A screen opened from a push leaves with a fade only. */
fun ExitMethod.shouldFadeOnExit(): Boolean = this == ExitMethodPush

/** Tells the user something went wrong. */
fun Activity.displayErrorMessage() = showGenericError(this)
