package it.jalvatia.android.ui.mainscreen.highlight.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.melretec.sftracker.base.session.SessionIdentifier

/** Makes a screen's view model that tracks its events under the screen's identifier (its one constructor argument). */
class HighlightViewModelFactory(
    private val owner: ViewModelStoreOwner,
    private val identifier: SessionIdentifier
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        modelClass.getConstructor(SessionIdentifier::class.java).newInstance(identifier)
}
