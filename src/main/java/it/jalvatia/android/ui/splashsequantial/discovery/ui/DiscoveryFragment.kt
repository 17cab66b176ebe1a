/*
 * Fills the shared splash-step layout with the discovery title, message and start button. Pressing
 * start tells the splash view model that the discovery step is done.
 */
package it.jalvatia.android.ui.splashsequantial.discovery.ui

import android.os.Bundle
import android.view.View
import es.galrobex.android.R
import it.jalvatia.android.ui.splashsequantial.SplashStepFragment

/** Points out where the app's features are before the main screen opens. */
class DiscoveryFragment : SplashStepFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        title.setText(R.string.splash_discovery_title)
        message.setText(R.string.splash_discovery_message)
        primary.setText(R.string.splash_discovery_start)
        primary.setOnClickListener { splashViewModel.onDiscoveryCompleted() }
    }

    companion object {
        fun newInstance() = DiscoveryFragment()
    }
}
