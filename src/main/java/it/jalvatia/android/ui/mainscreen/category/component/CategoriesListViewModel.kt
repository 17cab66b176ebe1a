/*
 * Exposes whether the categories list starts hidden, read once from preferences when the view
 * model is created.
 */
package it.jalvatia.android.ui.mainscreen.category.component

import androidx.lifecycle.ViewModel
import it.jalvatia.android.data.local.preference.PreferencesUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class CategoriesListViewModel(preferencesUseCase: PreferencesUseCase) : ViewModel() {
    /**
     * The stored flag is inverted, so a visible value of true gives a hidden state of false.
     */
    private var mutableHiddenState: MutableStateFlow<Boolean> = MutableStateFlow(!preferencesUseCase.isCategoriesListVisible())
    val categoriesHiddenState: StateFlow<Boolean> = mutableHiddenState.asStateFlow()
}
