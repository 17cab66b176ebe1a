/*
 * Sets the home toolbar's title and a replaceable click action for the whole bar. It also sets the
 * location subtitle, whose own view calls onLocationClick.
 */
package it.jalvatia.android.ui.mainscreen.toolbar

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar

/** The home toolbar: the tab's title, and the user's place as subtitle (a tap opens its settings). */
class ToolbarController(private val activity: Activity, private val toolbar: Toolbar, private val onLocationClick: () -> Unit) {
    init {
        toolbar.setOnClickListener { onLocationClick() }
    }

    fun setTitle(title: String) {
        toolbar.title = title
    }

    fun setTitleAction(action: () -> Unit) {
        // A view keeps only one click listener, so this replaces the location click set in init.
        toolbar.setOnClickListener { action() }
    }

    fun setLocationName(name: String) {
        toolbar.subtitle = name
        subtitleView()?.setOnClickListener { onLocationClick() }
    }

    private fun subtitleView(): TextView? {
        for (i in 0 until toolbar.childCount) {
            val child = toolbar.getChildAt(i)
            // Returns the first child TextView whose text equals the subtitle, or null when none
            // matches.
            if (child is TextView && child.text.toString() == toolbar.subtitle?.toString()) return child
        }
        return null
    }
}
