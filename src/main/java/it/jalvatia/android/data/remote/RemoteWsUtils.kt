/*
 * Maps categories to their ids or names, one entry each, in list order.
 */
package it.jalvatia.android.data.remote

import it.jalvatia.android.category.contract.model.Category

/** Shapes of the web services' fields. */
object RemoteWsUtils {
    fun categoryIds(categories: List<Category>): List<Int> = categories.map { it.id }

    fun categoryNames(categories: List<Category>): List<String> = categories.map { it.name }
}
