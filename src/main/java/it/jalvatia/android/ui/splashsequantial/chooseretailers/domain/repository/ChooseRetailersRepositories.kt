package it.jalvatia.android.ui.splashsequantial.chooseretailers.domain.repository

import it.jalvatia.android.data.local.preference.appPreferences
import it.jalvatia.android.retailer.RetailersRepository

/** What the user answered to the push permission during onboarding. */
class AskPermissionRepository {
    fun savePushPermission(isEnabled: Boolean) = appPreferences().edit().putBoolean("push_permission", isEnabled).apply()

    fun markStepShown() = appPreferences().edit().putBoolean("push_permission_step_shown", true).apply()

    fun markCompleted() = appPreferences().edit().putBoolean("push_permission_completed", true).apply()

    fun isPermissionAsked(): Boolean = appPreferences().contains("push_permission")

    fun isCompleted(): Boolean = appPreferences().getBoolean("push_permission_completed", false)
}

/** A retailer's logo: the one the server gives for it. */
class RetailerLogoProvider {
    fun getLogo(slug: String): String? = RetailersRepository.defaults.firstOrNull { it.slug == slug }?.logoUrl
}
