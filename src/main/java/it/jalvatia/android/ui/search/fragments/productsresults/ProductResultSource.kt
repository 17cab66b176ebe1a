/*
 * Describes where a product result list comes from. It is either a virtual shared category found
 * by search text, or a shared category or shared brand given by id and name. Each subclass
 * implements Parcelable with its own CREATOR and reads its fields back in the order it wrote them.
 * The sealed parent has no CREATOR, so unparceling relies on the concrete subclass's creator.
 */
package it.jalvatia.android.ui.search.fragments.productsresults

import android.os.Parcel
import android.os.Parcelable

sealed class ProductResultSource(
    open val id: Int,
    open val name: String
) : Parcelable {

    /**
     * Passes -1 and an empty name to the parent. Only search is parceled, so those values come
     * back through the constructor.
     */
    data class FromSharedCategoryVirtual(val search: String) : ProductResultSource(-1, ""), Parcelable {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(search)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<FromSharedCategoryVirtual> {
            override fun createFromParcel(parcel: Parcel): FromSharedCategoryVirtual {
                // The !! throws if the parcel holds a null string at this position.
                return FromSharedCategoryVirtual(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<FromSharedCategoryVirtual?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Overrides id and name so data-class equality and copy include them.
     */
    data class FromSharedCategory(override val id: Int, override val name: String) : ProductResultSource(id, name), Parcelable {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(id)
            dest.writeString(name)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<FromSharedCategory> {
            override fun createFromParcel(parcel: Parcel): FromSharedCategory {
                return FromSharedCategory(parcel.readInt(), parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<FromSharedCategory?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Its byte layout is the same as FromSharedCategory's, so only the creator used tells a brand
     * from a category.
     */
    data class FromSharedBrand(override val id: Int, override val name: String) : ProductResultSource(id, name), Parcelable {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(id)
            dest.writeString(name)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<FromSharedBrand> {
            override fun createFromParcel(parcel: Parcel): FromSharedBrand {
                return FromSharedBrand(parcel.readInt(), parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<FromSharedBrand?> {
                return arrayOfNulls(size)
            }
        }
    }
}
