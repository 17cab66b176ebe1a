/*
 * One result of a TickerItem, parcelled as id, status, page, date and highlighting in that fixed
 * order. retailer is not written, so it is null after a parcel round trip. compareTo orders
 * results by date string ascending and needs a non-null date, which addResult ensures.
 */
package es.galrobex.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import es.galrobex.android.domain.entities.Brochure;

import unnamed.TickerItemResultCreator;

public class TickerItemResult implements Parcelable, Comparable {
    public static final Parcelable.Creator<TickerItemResult> CREATOR = new TickerItemResultCreator();
    public int page;
    public String id;
    public String status;
    public String date;
    public String highlighting;
    public Brochure retailer;

    /**
     * Public route to the private Parcel constructor for TickerItemResultCreator; the byte only
     * makes the signature distinct.
     */
    public TickerItemResult(Parcel in, byte ignored) {
        this(in);
    }

    @Override
    public int compareTo(Object o) {
        TickerItemResult other = (TickerItemResult) o;
        return this.date.compareTo(other.date);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.status);
        dest.writeInt(this.page);
        dest.writeString(this.date);
        dest.writeString(this.highlighting);
    }

    private TickerItemResult(Parcel in) {
        this.id = in.readString();
        this.status = in.readString();
        this.page = in.readInt();
        this.date = in.readString();
        this.highlighting = in.readString();
    }

    public TickerItemResult() {
    }
}
