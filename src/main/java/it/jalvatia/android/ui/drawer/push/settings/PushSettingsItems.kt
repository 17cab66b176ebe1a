package it.jalvatia.android.ui.drawer.push.settings

import androidx.annotation.StringRes
import es.galrobex.android.R
import it.jalvatia.android.category.contract.model.Category

/** The kinds of pushes the user can turn on or off, each one bit of the device's push bitmask. */
enum class PushType(val bit: Int, @StringRes val title: Int) {
    SHOPPING_ALERT(1, R.string.push_settings_type_shopping_alert),
    PREFERRED_RETAILERS(2, R.string.push_settings_type_preferred_retailers),
    NEW_FLYERS(4, R.string.push_settings_type_new_flyers);

    fun isOn(bitmask: Int) = bitmask and bit != 0

    fun with(bitmask: Int, enabled: Boolean) = if (enabled) bitmask or bit else bitmask and bit.inv()
}

/** A row of the push settings list. */
sealed class PushSettingsItem

data class PushTypeSettings(val type: PushType, val enabled: Boolean) : PushSettingsItem()

/** The preferred retailers' pushes (their new flyers and reminders). */
data class PushTypeMemoSettings(val enabled: Boolean) : PushSettingsItem()

/** The categories header: how many of them send pushes. */
data class CategoriesCount(val enabled: Int, val total: Int) : PushSettingsItem()

data class CategorySettings(val category: Category, val enabled: Boolean) : PushSettingsItem()

/** Turns all the pushes off. */
object DeletePushes : PushSettingsItem()
