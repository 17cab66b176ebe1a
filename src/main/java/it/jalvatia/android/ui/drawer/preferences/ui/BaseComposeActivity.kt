package it.jalvatia.android.ui.drawer.preferences.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import it.jalvatia.android.DCApplication

/** A screen drawn with Compose; its view models come from the program's factory. */
abstract class BaseComposeActivity : ComponentActivity() {
    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory = DCApplication.getInstance().viewModelFactory
}
