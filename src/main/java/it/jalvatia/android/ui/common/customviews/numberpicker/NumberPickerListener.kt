package it.jalvatia.android.ui.common.customviews.numberpicker

/** Told the quantity the user picked with DvcNumberPicker's minus or plus button. */
interface NumberPickerListener {
    fun onQuantityChanged(value: Int)
}
