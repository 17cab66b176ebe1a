package it.jalvatia.android.ui.drawer.map.filter

import android.os.Parcelable
import androidx.lifecycle.ViewModel
import it.jalvatia.android.data.remote.ApiClient
import it.jalvatia.android.ui.search.retailerdetails.BottomSheetType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.parcelize.Parcelize

/** A category the map may show, and whether the user keeps it. */
data class MapFilterItem(val id: Int, val name: String, val checked: Boolean)

sealed class MapFilterState {
    data class Loaded(val items: List<MapFilterItem>) : MapFilterState()
    object Error : MapFilterState()
}

/** What the map is to show: the stores of the kept categories, in the bottom sheet it came from. */
@Parcelize
data class MapFilter(val bottomSheetType: BottomSheetType?, val categoryIds: List<Int>) : Parcelable

/** The map's category filter: the server's categories, all kept at first, each one toggled by the user. */
class MapFilterViewModel : ViewModel() {

    private var bottomSheetType: BottomSheetType? = null
    private var items: List<MapFilterItem> = emptyList()

    suspend fun fetchCategories(type: BottomSheetType?): MapFilterState = withContext(Dispatchers.IO) {
        bottomSheetType = type
        runCatching {
            ApiClient.get("categories").asJsonArray.map {
                val o = it.asJsonObject
                MapFilterItem(o["id"].asInt, o["name"].asString, true)
            }
        }.fold({ loaded -> items = loaded; MapFilterState.Loaded(loaded) }, { MapFilterState.Error })
    }

    fun onCategoryChanged(index: Int, isChecked: Boolean) {
        items = items.mapIndexed { i, item -> if (i == index) item.copy(checked = isChecked) else item }
    }

    fun onAllChanged(isChecked: Boolean) {
        items = items.map { it.copy(checked = isChecked) }
    }

    fun currentFilter() = MapFilter(bottomSheetType, items.filter { it.checked }.map { it.id })
}
