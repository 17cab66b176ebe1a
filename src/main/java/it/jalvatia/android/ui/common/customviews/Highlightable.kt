package it.jalvatia.android.ui.common.customviews

import kotlinx.coroutines.flow.Flow

/** A view over the highlight list: the space it takes, whether it is on, and how far it is moved. */
interface Highlightable {
    fun getHeightFlow(): Flow<Int?>
    fun getEnabledFlow(): Flow<Boolean>
    fun setTranslationOffset(newTranslationY: Float, animate: Boolean)
}
