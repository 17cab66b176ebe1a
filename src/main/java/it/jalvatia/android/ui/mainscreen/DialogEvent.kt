package it.jalvatia.android.ui.mainscreen

/** A dialog the main screen is to show: a Play services error (by its code) or the default one. */
sealed class DialogEvent {
    data class ShowErrorDialog(val code: Int) : DialogEvent()
    object ShowDefaultDialog : DialogEvent()
}
