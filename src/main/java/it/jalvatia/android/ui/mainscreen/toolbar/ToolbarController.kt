package it.jalvatia.android.ui.mainscreen.toolbar

import android.app.Activity
import androidx.appcompat.widget.Toolbar

/** The home toolbar: the tab's title, and the user's place as subtitle (a tap opens its settings). */
class ToolbarController(private val activity: Activity, private val toolbar: Toolbar, onLocationClick: () -> Unit) {
    init {
        toolbar.setOnClickListener { onLocationClick() }
    }

    fun setTitle(title: String) {
        toolbar.title = title
    }

    fun setTitleAction(action: () -> Unit) {
        toolbar.setOnClickListener { action() }
    }

    fun setLocationName(name: String) {
        toolbar.subtitle = name
    }
}
