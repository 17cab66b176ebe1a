/*
 * Fills the shared splash-step layout with the privacy title and message and an accept button.
 * Acceptance is reported to the splash view model, and newInstance attaches the caller's bundle as
 * the fragment's arguments.
 */
package it.jalvatia.android.ui.splashsequantial.privacypolicy

import android.os.Bundle
import android.view.View
import es.galrobex.android.R
import it.jalvatia.android.ui.splashsequantial.SplashStepFragment

/** The privacy notice, to accept before going on. */
class PrivacyPolicyFragment : SplashStepFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        title.setText(R.string.splash_privacy_title)
        message.setText(R.string.splash_privacy_message)
        primary.setText(R.string.splash_privacy_accept)
        primary.setOnClickListener { splashViewModel.onPrivacyAccepted() }
    }

    companion object {
        fun newInstance(args: Bundle) = PrivacyPolicyFragment().apply { arguments = args }
    }
}
