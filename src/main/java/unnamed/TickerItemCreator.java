/*
 * Rebuilds a TickerItem from a parcel through the model's constructor that takes the Parcel, and
 * gives Parcel the typed array it fills when it reads Parcelable arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import es.galrobex.android.models.TickerItem;

/** Parcelable.Creator of the older layer's TickerItem. */
public class TickerItemCreator implements Parcelable.Creator<TickerItem> {

    @Override
    public TickerItem createFromParcel(Parcel in) {
        return new TickerItem(in, (byte) 0);
    }

    @Override
    public TickerItem[] newArray(int size) {
        return new TickerItem[size];
    }
}
