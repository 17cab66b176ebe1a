package it.jalvatia.android.data.local.preference

/** The user's display choices kept in the program's preferences. */
class PreferencesUseCase {
    /** The categories list shows unless the user hid it. */
    fun isCategoriesListVisible(): Boolean = appPreferences().getBoolean("categories_list_visible", true)
}
