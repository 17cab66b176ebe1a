package it.jalvatia.android.ui.search.activity.filters.models

import android.os.Parcel
import android.os.Parcelable

/** A row of the filters screen. */
sealed class SearchFiltersItem {

    data class Header(val title: Int) : SearchFiltersItem()

    data class Order(val orderType: OrderType, val selected: Boolean) : SearchFiltersItem()

    /** The price bounds; an unset bound (null) leaves the products unbounded on that side. */
    data class PriceRange(val minPrice: Double? = null, val maxPrice: Double? = null) : SearchFiltersItem(), Parcelable {
        fun isMinUnset() = minPrice == null
        fun isMaxUnset() = maxPrice == null
        fun isDefault() = isMinUnset() && isMaxUnset()
        fun min(): Double = minPrice ?: 0.0
        fun max(): Double = maxPrice ?: Double.MAX_VALUE

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeValue(minPrice)
            dest.writeValue(maxPrice)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<PriceRange> {
            override fun createFromParcel(parcel: Parcel) = PriceRange(
                parcel.readValue(Double::class.java.classLoader) as Double?,
                parcel.readValue(Double::class.java.classLoader) as Double?
            )

            override fun newArray(size: Int): Array<PriceRange?> = arrayOfNulls(size)
        }
    }

    /** The search field of a list of retailers or brands, open or not. */
    data class SearchField(val forBrands: Boolean, val query: String) : SearchFiltersItem()
}

data class RetailerItem(val id: Int, val name: String, val count: Int, val checked: Boolean) : SearchFiltersItem()

data class BrandItem(val id: Int, val name: String, val checked: Boolean) : SearchFiltersItem()
