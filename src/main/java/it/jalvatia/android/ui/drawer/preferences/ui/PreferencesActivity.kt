/*
 * Hosts the Compose preferences content and handles back presses by the view model's current step.
 * On the overview step the activity finishes. On the handle step it goes back to the overview step
 * and stays open.
 */
package it.jalvatia.android.ui.drawer.preferences.ui

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels

class PreferencesActivity : BaseComposeActivity(), PreferencesScreen {

    private val viewModel: AdsPreferenceViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PreferencesContent(viewModel = viewModel, screen = this)
        }
        registerBackHandler()
    }

    private fun registerBackHandler() {
        // The callback is enabled and tied to this activity's lifecycle, so it takes back presses
        // while the activity is started.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                when (viewModel.step.value) {
                    AdsPreferenceViewModel.Step.STEP_OVERVIEW -> closeScreen()
                    AdsPreferenceViewModel.Step.STEP_HANDLE -> viewModel.goToOverviewStep()
                }
            }
        })
    }

    override fun closeScreen() {
        finish()
    }
}
