/*
 * Represents one result entry of a ticker: date, id, highlighting, status and page are public
 * fields, and a Brochure can be attached. The entry is parcelable without its brochure, and
 * compareTo orders entries by the date string. parseAdditionalData sets the page from JSON,
 * attaches the brochure built by BrochureHelper.getAlertBrochure and takes that brochure's id as
 * this entry's id.
 */
package es.galrobex.android.domain.entities;

import android.os.Parcel;
import android.os.Parcelable;

import es.galrobex.android.data.helper.BrochureHelper;
import es.galrobex.android.domain.exceptions.HttpException;
import es.galrobex.android.presentation.utils.FormatterUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TickerItemResult implements Parcelable, Comparable<TickerItemResult> {

    public static final String TAG = "TickerItemResult";

    public String date;
    public String id;
    public String highlighting;
    public String status;
    public int mPage;

    private Brochure mBrochure;

    public TickerItemResult() {
    }

    /**
     * Reads the five fields in the same order writeToParcel writes them.
     */
    private TickerItemResult(Parcel parcel) {
        this.id = parcel.readString();
        this.status = parcel.readString();
        this.mPage = parcel.readInt();
        this.date = parcel.readString();
        this.highlighting = parcel.readString();
        // the brochure is not part of the parcel
    }

    public Brochure getBrochure() {
        return this.mBrochure;
    }

    /**
     * get the page nr where this entry is saved
     *
     * @return int - page nr of this item
     */
    public int getPageNr() {
        return this.mPage;
    }

    /**
     * Always formats a distance of 0.0; no stored distance is used.
     */
    public String getPrettyDistance() {
        return FormatterUtil.getPrettyDistance(0.0);
    }

    /**
     * Case-sensitive match; status must be non-null, which addResultItem in TickerItem ensures by
     * turning null into "".
     */
    public boolean isUnread() {
        return status.equals("UNREAD");
    }

    public void parseAdditionalData(JSONObject json) {
        // The page defaults to 1. A top-level "page" wins, and the brochure's "pageNum" is used
        // only when "page" is absent. For example, {"brochure":{"pageNum":4}} gives 4, and neither
        // key gives 1.
        this.mPage = 1;
        try {
            boolean hasPage = json.has("page");
            boolean hasBrochure = json.has("brochure");
            if (!hasPage && hasBrochure) {
                JSONObject jsonBrochure = json.getJSONObject("brochure");
                if (jsonBrochure.has("pageNum"))
                    this.mPage = jsonBrochure.getInt("pageNum");
            } else if (hasPage) {
                this.mPage = json.getInt("page");
            }

            // If getAlertBrochure throws, the brochure and id stay as they were, but the page has
            // already been updated.
            this.setBrochure(BrochureHelper.getAlertBrochure(json));
            this.id = this.mBrochure.getBrochureId();
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setBrochure(Brochure brochure) {
        this.mBrochure = brochure;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(status);
        out.writeInt(mPage);
        out.writeString(date);
        out.writeString(highlighting);
        // the brochure is not part of the parcel
    }

    public static final Parcelable.Creator<TickerItemResult> CREATOR = new Parcelable.Creator<TickerItemResult>() {
        @Override
        public TickerItemResult createFromParcel(Parcel in) {
            return new TickerItemResult(in);
        }

        @Override
        public TickerItemResult[] newArray(int size) {
            return new TickerItemResult[size];
        }
    };

    @Override
    public int compareTo(TickerItemResult another) {
        // Lexical order of the date strings, so chronological order holds only for formats that
        // sort as text; both dates must be non-null.
        return this.date.compareTo(another.date);
    }
}
