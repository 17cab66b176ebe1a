package it.jalvatia.android.session

import it.jalvatia.android.category.contract.model.Category
import it.jalvatia.android.data.remote.ApiClient

/** The categories of the user's country, as the server lists them. */
class CategoriesRepository {
    fun getCategories(): List<Category> = ApiClient.get("categories").asJsonArray.map { Category.from(it.asJsonObject) }
}
