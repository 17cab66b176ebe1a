/*
 * Supplies a cross-sell carousel with its slide width fraction, taken from the configured slide
 * count, and an autoplay flag published as a StateFlow. startAutoplayIfEnabled asks the config
 * once and emits its answer. stopAutoplay later switches the flag off.
 */
package it.jalvatia.android.ui.viewer.crossell.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import it.jalvatia.android.ui.viewer.crossell.model.CrossSellEvolutionConfigUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CrossSellEvolutionViewModel(
    private val crossSellEvolutionConfigUseCase: CrossSellEvolutionConfigUseCase,
) : ViewModel() {

    /**
     * Width fraction of a single slide
     */
    fun getSlideFraction(): Float {
        val slideCount = crossSellEvolutionConfigUseCase.getSlideCount()
        // With 4 slides this gives 0.25; a count of 0 gives Infinity, because float division does
        // not throw.
        return 1f / slideCount
    }

    private val autoplayState = MutableStateFlow(false)
    val autoplayStateFlow: StateFlow<Boolean> = autoplayState.asStateFlow()

    private var autoplayStarted = false

    @Synchronized
    fun startAutoplayIfEnabled() {
        if (autoplayStarted) return
        viewModelScope.launch {
            val isAutoplayEnabled = crossSellEvolutionConfigUseCase.isAutoplayEnabled()
            autoplayState.emit(isAutoplayEnabled)
            autoplayStarted = true
        }
    }

    fun stopAutoplay() {
        // Skips the emit when autoplay is already off.
        if (!autoplayStateFlow.value) return
        viewModelScope.launch {
            autoplayState.emit(false)
        }
    }
}
