package it.jalvatia.android.ui.mainscreen.login

import android.content.Context
import es.galrobex.android.R

/** The steps of the registration wizard, in order. */
enum class LoginStep(private val titleRes: Int) {
    LOGIN(R.string.wizard_step_login),
    FORM(R.string.wizard_step_form),
    PREFERENCES(R.string.wizard_step_preferences);

    fun trackingName() = name.lowercase()

    fun title(context: Context): String = context.getString(titleRes)
}

/** How a step's error is shown: a dialog or a short message. */
enum class ErrorDisplayType { DIALOG, TOAST }
