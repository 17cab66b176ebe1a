/*
 * Rebuilds a TickerItemResult from a parcel through the model's constructor that takes the Parcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import es.galrobex.android.models.TickerItemResult;

/** Parcelable.Creator of the older layer's TickerItemResult. */
public class TickerItemResultCreator implements Parcelable.Creator<TickerItemResult> {

    @Override
    public TickerItemResult createFromParcel(Parcel in) {
        return new TickerItemResult(in, (byte) 0);
    }

    @Override
    public TickerItemResult[] newArray(int size) {
        // The slots start out null, and Parcel fills each one with createFromParcel when it reads
        // an array.
        return new TickerItemResult[size];
    }
}
