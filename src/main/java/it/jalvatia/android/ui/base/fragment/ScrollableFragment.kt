package it.jalvatia.android.ui.base.fragment

/** A tab that goes back to its top when its bottom bar item is tapped again. */
interface ScrollableFragment {
    fun scrollToTop()
}
