package it.jalvatia.android.ui.mainscreen.category

import androidx.core.os.bundleOf
import es.galrobex.android.R
import it.jalvatia.android.category.contract.model.Category
import it.jalvatia.android.data.remote.ApiClient
import it.jalvatia.android.ui.base.fragment.ListTabFragment

/** The categories tab: the categories with their flyer counts, or the flyers of the category it was opened on. */
class CategoriesFragment : ListTabFragment() {
    override val emptyText = R.string.tab_categories_empty

    private val category: Category? get() = arguments?.getParcelable(ARG_CATEGORY)

    override fun load(): List<String> = category?.let { listOf(it.name) + flyers("categoryId=${it.id}") }
        ?: ApiClient.get("categories").asJsonArray.map {
            val o = it.asJsonObject
            resources.getQuantityString(R.plurals.tab_category_line, o["flyerCount"].asInt, o["name"].asString, o["flyerCount"].asInt)
        }

    companion object {
        private const val ARG_CATEGORY = "category"

        fun newInstance(category: Category?) = CategoriesFragment().apply { arguments = bundleOf(ARG_CATEGORY to category) }
    }
}
