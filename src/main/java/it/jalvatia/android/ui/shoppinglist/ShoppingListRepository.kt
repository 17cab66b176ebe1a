package it.jalvatia.android.ui.shoppinglist

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import it.jalvatia.android.data.local.preference.appPreferences

/** A cut-out of a flyer in the shopping list: its name, its price (as typed) and its picture. */
data class ShoppingListItem(val id: Long, val name: String, val price: String, val imagePath: String?, val flyerId: Int)

/** The user's shopping list, kept on the device. */
object ShoppingListRepository {

    fun items(): List<ShoppingListItem> =
        JsonParser.parseString(appPreferences().getString(KEY, "[]")).asJsonArray.map {
            val o = it.asJsonObject
            ShoppingListItem(
                o["id"].asLong, o["name"].asString, o["price"].asString,
                o["imagePath"]?.takeUnless { p -> p.isJsonNull }?.asString, o["flyerId"].asInt
            )
        }

    fun item(id: Long): ShoppingListItem? = items().firstOrNull { it.id == id }

    @Synchronized
    fun add(item: ShoppingListItem) = write(items().filterNot { it.id == item.id } + item)

    /** Renames an item and sets its price; false when there is no such item. */
    @Synchronized
    fun update(id: Long, name: String, price: String): Boolean {
        val items = items()
        if (items.none { it.id == id }) return false
        write(items.map { if (it.id == id) it.copy(name = name, price = price) else it })
        return true
    }

    private fun write(items: List<ShoppingListItem>) {
        val array = JsonArray()
        items.forEach { i ->
            array.add(JsonObject().apply {
                addProperty("id", i.id)
                addProperty("name", i.name)
                addProperty("price", i.price)
                addProperty("imagePath", i.imagePath)
                addProperty("flyerId", i.flyerId)
            })
        }
        appPreferences().edit().putString(KEY, array.toString()).apply()
    }

    private const val KEY = "shopping_list_items"
}
