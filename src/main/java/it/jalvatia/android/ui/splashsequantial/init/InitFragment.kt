package it.jalvatia.android.ui.splashsequantial.init

import android.os.Bundle
import android.view.View
import es.galrobex.android.R
import it.jalvatia.android.ui.splashsequantial.SplashStepFragment

/** Shown while the view model loads what the app needs at start. */
class InitFragment : SplashStepFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        title.setText(R.string.app_name)
        message.setText(R.string.splash_init_message)
        primary.visibility = View.GONE
        progress.visibility = View.VISIBLE
    }

    companion object {
        fun newInstance() = InitFragment()
    }
}
