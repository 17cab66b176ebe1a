/*
 * Fills the shared splash-step layout with the onboarding title and message, and a continue button
 * that reports the onboarding as completed to the splash view model.
 */
package it.jalvatia.android.ui.splashsequantial.onboarding

import android.os.Bundle
import android.view.View
import es.galrobex.android.R
import it.jalvatia.android.ui.splashsequantial.SplashStepFragment

/** What the app does, shown once. */
class OnboardingScreen : SplashStepFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        title.setText(R.string.splash_onboarding_title)
        message.setText(R.string.splash_onboarding_message)
        primary.setText(R.string.splash_continue)
        primary.setOnClickListener { splashViewModel.onOnboardingCompleted() }
    }

    companion object {
        fun newInstance() = OnboardingScreen()
    }
}
