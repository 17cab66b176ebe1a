package it.jalvatia.android.data.model

import android.content.Intent

/** An entry of a menu list screen (MenuListActivity), shown by its text. */
open class MenuItem(val text: String)

/** A section title of a menu list; not selectable. */
class HeaderMenuItem(text: String) : MenuItem(text)

/** A selectable entry: action tells what selecting it does (LAUNCH_INTENT starts intentAction). */
class ActionMenuItem(text: String) : MenuItem(text) {
    var intentAction: Intent? = null
    var action: Int = Action.LAUNCH_INTENT.value

    enum class Action(val value: Int) { LAUNCH_INTENT(0), SHOW_DIALOG(1) }
}
