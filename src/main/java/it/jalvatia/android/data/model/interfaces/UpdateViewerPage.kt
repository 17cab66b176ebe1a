package it.jalvatia.android.data.model.interfaces

/** Told the page of the flyer the user is on. */
interface UpdateViewerPage {
    fun onUpdatePage(page: Int)
}
