package it.jalvatia.android.utils.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** Remote Config flag: whether onboarding starts with the choice of retailers. */
class ShowOnboardingRetailersRemoteConfigData {
    fun isEnabled(): Boolean = FirebaseRemoteConfig.getInstance().getBoolean("show_onboarding_retailers")
}
