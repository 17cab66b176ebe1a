/*
 * Carries a retailer media ad request (flyer, retailer, category, premium flag, optional store and
 * ad unit) as a Parcelable so it can pass through Android bundles or saved state. writeToParcel
 * and createFromParcel must keep the same field order. The nullable store id is written as a flag
 * int, 0 for null or 1 for present, followed by the value only when present.
 */
package it.jalvatia.android.ui.viewer.advretailermedia.model

import android.os.Parcel
import android.os.Parcelable

data class AdvRetailerMediaRequestData(
    val flyerId: Int,
    val retailerId: Int,
    val categoryId: Int,
    val isPremium: Int,
    val storeId: Int?,
    val adUnit: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.flyerId)
        dest.writeInt(this.retailerId)
        dest.writeInt(this.categoryId)
        dest.writeInt(this.isPremium)
        // store id - a leading 1 tells that a value follows
        if (storeId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(storeId)
        }
        dest.writeString(this.adUnit)
    }

    companion object CREATOR : Parcelable.Creator<AdvRetailerMediaRequestData> {
        override fun createFromParcel(parcel: Parcel): AdvRetailerMediaRequestData {
            // Reads the fields in the same order writeToParcel wrote them. adUnit is non-null as a
            // property, so the string it wrote is asserted non-null.
            return AdvRetailerMediaRequestData(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(), // store id - first int means if it is not null
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<AdvRetailerMediaRequestData?> {
            return arrayOfNulls(size)
        }
    }
}
