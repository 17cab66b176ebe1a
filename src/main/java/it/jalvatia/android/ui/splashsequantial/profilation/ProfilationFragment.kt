/*
 * Shows the profilation question with two answers through the same onProfilationAnswered call. The
 * primary button reports consent (true), and the secondary button, made visible here, reports
 * refusal (false) to the splash view model.
 */
package it.jalvatia.android.ui.splashsequantial.profilation

import android.os.Bundle
import android.view.View
import es.galrobex.android.R
import it.jalvatia.android.ui.splashsequantial.SplashStepFragment

/** Asks whether offers may be chosen from the user's interests. */
class ProfilationFragment : SplashStepFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        title.setText(R.string.splash_profilation_title)
        message.setText(R.string.splash_profilation_message)
        primary.setText(R.string.splash_profilation_accept)
        primary.setOnClickListener { splashViewModel.onProfilationAnswered(true) }
        secondary.visibility = View.VISIBLE
        secondary.setText(R.string.splash_profilation_refuse)
        secondary.setOnClickListener { splashViewModel.onProfilationAnswered(false) }
    }

    companion object {
        fun newInstance(args: Bundle) = ProfilationFragment().apply { arguments = args }
    }
}
