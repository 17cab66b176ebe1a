/*
 * Renders the ads preferences screen from two view model states: the step decides what appears
 * under the title, and the interstitial flag labels the toggle. On the overview step the user can
 * move to the handle step or close through PreferencesScreen. On the handle step each tap asks the
 * view model to store the opposite flag. The function only reads flows and forwards taps; the view
 * model owns the state.
 */
package it.jalvatia.android.ui.drawer.preferences.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import es.galrobex.android.R

/** What the preferences screen can be asked to do by its content. */
interface PreferencesScreen {
    /**
     * Called when the user taps close; the host decides how the screen is left.
     */
    fun closeScreen()
}

/**
 * The ads preferences: the overview tells what the ads are and leads to the handle step, where
 * the interstitial ads are turned on or off.
 */
@Composable
fun PreferencesContent(viewModel: AdsPreferenceViewModel, screen: PreferencesScreen) {
    // collectAsState recomposes the content whenever the step or the flag emits a new value.
    val step by viewModel.step.collectAsState()
    val interstitialEnabled by viewModel.interstitialEnabled.collectAsState()
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        BasicText(stringResource(R.string.preferences_ads_title))
        when (step) {
            AdsPreferenceViewModel.Step.STEP_OVERVIEW -> {
                BasicText(stringResource(R.string.preferences_ads_overview), Modifier.padding(vertical = 8.dp))
                // Only moves the view model to the handle step; the content follows when the step
                // flow emits.
                BasicText(stringResource(R.string.preferences_ads_handle), Modifier.clickable { viewModel.goToHandleStep() }.padding(vertical = 8.dp))
                BasicText(stringResource(R.string.preferences_close), Modifier.clickable { screen.closeScreen() }.padding(vertical = 8.dp))
            }
            AdsPreferenceViewModel.Step.STEP_HANDLE -> {
                val state = if (interstitialEnabled) R.string.preferences_interstitial_on else R.string.preferences_interstitial_off
                // Sends the negation of the value read at the last composition. The label changes
                // once the view model emits the stored flag.
                BasicText(stringResource(state), Modifier.clickable { viewModel.setInterstitialEnabled(!interstitialEnabled) }.padding(vertical = 8.dp))
            }
        }
    }
}
