/*
 * Holds a search's chosen sort order, price range, and checked retailer and brand ids. It counts
 * how many of these groups differ from their defaults and maps them to the networking
 * SharedCategoryFilters. It also parcels itself by hand. writeToParcel and
 * CREATOR.createFromParcel must keep one field order: the order name, then the price range, then
 * the retailer count and ids, then the brand count and ids.
 */
package it.jalvatia.android.ui.search.activity.filters.models

import android.os.Parcel
import android.os.Parcelable
import com.melretec.networking.service.sharedcategory.models.SharedCategoryFilters

data class ActiveFilters(
    val orderType: OrderType = OrderType.RECOMMENDED,
    val priceRange: SearchFiltersItem.PriceRange = SearchFiltersItem.PriceRange(),
    val listOfCheckedRetailersId: List<Int> = listOf(),
    val listOfCheckedBrandsId: List<Int> = listOf()
) : Parcelable {

    /**
     * Each of the four groups adds at most one. For example, a non-recommended order with three
     * checked retailers gives 2, not 4.
     */
    fun countActiveFilters(): Int {
        var count = 0

        if (orderType != OrderType.RECOMMENDED) {
            count++
        }

        if (!priceRange.isDefault()) {
            count++
        }

        if (listOfCheckedRetailersId.isNotEmpty()) {
            count++
        }

        if (listOfCheckedBrandsId.isNotEmpty()) {
            count++
        }

        return count
    }

    /**
     * Unset price bounds and empty id lists become null. With default filters only orderType
     * carries a value.
     */
    fun toSharedCategoryFilters(): SharedCategoryFilters = SharedCategoryFilters(
        orderType = orderType.toSharedOrderType(),
        priceMin = if (priceRange.isMinUnset()) null else priceRange.min(),
        priceMax = if (priceRange.isMaxUnset()) null else priceRange.max(),
        retailerIds = listOfCheckedRetailersId.takeIf { it.isNotEmpty() },
        brandIds = listOfCheckedBrandsId.takeIf { it.isNotEmpty() }
    )

    /**
     * True only when all four groups match their defaults.
     */
    fun isEmpty(): Boolean = countActiveFilters() == 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The enum is stored by name. valueOf on read throws if no constant has that name.
        dest.writeString(orderType.name)
        priceRange.writeToParcel(dest, flags)
        // The count goes before the ids so the reader knows how many ints follow.
        dest.writeInt(listOfCheckedRetailersId.size)
        listOfCheckedRetailersId.forEach {
            dest.writeInt(it)
        }
        dest.writeInt(listOfCheckedBrandsId.size)
        listOfCheckedBrandsId.forEach {
            dest.writeInt(it)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ActiveFilters> {
        override fun createFromParcel(parcel: Parcel): ActiveFilters {
            val orderType = OrderType.valueOf(parcel.readString()!!)
            // This must read exactly what PriceRange.writeToParcel wrote, because the list counts
            // come right after it.
            val priceRange = SearchFiltersItem.PriceRange.CREATOR.createFromParcel(parcel)
            val checkedRetailersSize = parcel.readInt()
            // Capacity is preset to the count that was read. A count of zero leaves the list
            // empty.
            val listOfCheckedRetailersId = ArrayList<Int>(checkedRetailersSize)
            for (i in 0 until checkedRetailersSize) {
                val checkedRetailerId = parcel.readInt()
                listOfCheckedRetailersId.add(checkedRetailerId)
            }
            val checkedBrandsSize = parcel.readInt()
            val listOfCheckedBrandsId = ArrayList<Int>(checkedBrandsSize)
            for (i in 0 until checkedBrandsSize) {
                val checkedBrandId = parcel.readInt()
                listOfCheckedBrandsId.add(checkedBrandId)
            }
            return ActiveFilters(
                orderType = orderType,
                priceRange = priceRange,
                listOfCheckedRetailersId = listOfCheckedRetailersId,
                listOfCheckedBrandsId = listOfCheckedBrandsId
            )
        }

        override fun newArray(size: Int): Array<ActiveFilters?> {
            return arrayOfNulls(size)
        }
    }
}
